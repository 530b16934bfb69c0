/*
 * Binds a list of league standing rows to a ListView, reusing each row's child views through a
 * holder stored as the view tag. getView fills rank, team name, points, played and goal difference
 * as text and asks Glide to load the team logo into the row. The standings list is kept as passed
 * in, so its contents should change only together with a notifyDataSetChanged call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerex.cal.R;
import com.evlerex.cal.models.StandingRow;

import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class StandingsAdapter extends BaseAdapter {
    public final List standings;
    public final Context context;
    public final LayoutInflater inflater;

    public StandingsAdapter(Context context, List standings) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.standings = standings;
    }

    public static class StandingRowHolder {
        public TextView rankView;
        public ImageView logoView;
        public TextView teamView;
        public TextView pointsView;
        public TextView playedView;
        public TextView goalDiffView;
    }

    @Override
    public int getCount() {
        return standings.size();
    }

    @Override
    public StandingRow getItem(int position) {
        return (StandingRow) standings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StandingRowHolder holder;
        
        // A new view is inflated and its children looked up only when no recycled view is given;
        // otherwise the holder from the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.league_standings_list_item, parent, false);
            holder = new StandingRowHolder();
            
            holder.rankView = convertView.findViewById(R.id.rank);
            holder.logoView = convertView.findViewById(R.id.logo);
            holder.teamView = convertView.findViewById(R.id.team);
            holder.pointsView = convertView.findViewById(R.id.points);
            holder.playedView = convertView.findViewById(R.id.played);
            holder.goalDiffView = convertView.findViewById(R.id.gd);

            convertView.setTag(holder);
        } else {
            holder = (StandingRowHolder) convertView.getTag();
        }

        StandingRow row = getItem(position);
        
        // Numbers go through String.valueOf because a bare int passed to setText would be taken as
        // a resource id.
        holder.rankView.setText(String.valueOf(row.getRank()));
        holder.teamView.setText(row.getTeamName());
        holder.pointsView.setText(String.valueOf(row.getPoints()));
        holder.playedView.setText(String.valueOf(row.getPlayed()));
        holder.goalDiffView.setText(String.valueOf(row.getGoalDiff()));
        
        // Every bind starts a Glide load, so a recycled row gets the new team's logo; the system
        // image icon shows while loading and when the load fails.
        com.bumptech.glide.Glide.with(context)
            .load(row.getLogoUrl())
            .placeholder(android.R.drawable.ic_menu_report_image)
            .error(android.R.drawable.ic_menu_report_image)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(holder.logoView);

        return convertView;
    }
}
