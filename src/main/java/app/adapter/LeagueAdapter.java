/*
 * Array-backed adapter for League rows, showing the localized title and an icon. When an item has
 * an image URL, Glide loads it and uses a bundled drawable chosen by the league key as both
 * placeholder and error image; without a URL, that drawable is set directly. Rows are inflated
 * through a context themed for any forced night mode, and a static holder in each row's tag avoids
 * repeated view lookups.
 */
package app.adapter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evlerex.cal.R;
import com.evlerex.cal.models.League;

import java.util.List;

public class LeagueAdapter extends ArrayAdapter<League> {
    public final LayoutInflater inflater;
    public final List<League> leagues;

    public LeagueAdapter(Context context, List<League> leagues) {
        // Resource 0 is passed because getView inflates item_league itself and never uses
        // ArrayAdapter's default layout.
        super(context, 0, leagues);
        this.inflater = LayoutInflater.from(themedContext(context));
        // This field holds the same list reference handed to super; items are read through
        // ArrayAdapter's getItem.
        this.leagues = leagues;
    }

    /**
     * Same theming rule as the agenda list: following the system returns the context as is,
     * MODE_NIGHT_YES uses AppTheme_Dark, and every other mode uses AppTheme.
     */
    public final Context themedContext(Context context) {
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        if (nightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            return context;
        }
        int themeResId = nightMode == AppCompatDelegate.MODE_NIGHT_YES ? R.style.AppTheme_Dark : R.style.AppTheme;
        return new ContextThemeWrapper(context, themeResId);
    }

    /**
     * Matching is exact and case-sensitive: "ucl" gives ic_league_ucl, while null, "UCL" or any
     * unlisted key falls back to the launcher icon.
     */
    public final int getLeagueIconRes(String key) {
        if (key == null) return R.mipmap.ic_launcher;
        switch (key) {
            case "epl":
                return R.drawable.ic_league_epl;
            case "bundesliga":
                return R.drawable.ic_league_bundesliga;
            case "laliga":
                return R.drawable.ic_league_laliga;
            case "ethiopl":
                return R.drawable.ic_league_ethiopl;
            case "ucl":
                return R.drawable.ic_league_ucl;
            case "seriea":
                return R.drawable.ic_league_seriea;
            default:
                return R.mipmap.ic_launcher;
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LeagueHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_league, parent, false);
            holder = new LeagueHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LeagueHolder) convertView.getTag();
        }

        League item = getItem(position);
        // For a null item, the view is returned without being rebound.
        if (item == null) return convertView;

        holder.title.setText(item.getLocalizedTitle(getContext()));

        // A null or empty URL skips Glide and uses the bundled drawable for the key.
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
            // DiskCacheStrategy.ALL caches both the downloaded source and the resized result.
            Glide.with(getContext())
                    .load(item.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(getLeagueIconRes(item.getKey()))
                    .error(getLeagueIconRes(item.getKey()))
                    .into(holder.icon);
        } else {
            holder.icon.setImageResource(getLeagueIconRes(item.getKey()));
        }
        return convertView;
    }

    /**
     * Static holder built from a freshly inflated row; it requires views with ids icon and title
     * in item_league.
     */
    public static class LeagueHolder {
        public final ImageView icon;
        public final TextView title;

        public LeagueHolder(View view) {
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
        }
    }
}
