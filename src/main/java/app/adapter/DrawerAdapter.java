/*
 * Binds a list of DrawerItem objects to rows inflated from a caller-supplied layout, setting each
 * row's title text and the icon text of an IconTextView. The list is a raw ArrayList, so every
 * element must be a DrawerItem or the casts in getItem and getView throw ClassCastException.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.evlerex.cal.R;
import com.evlerex.cal.models.DrawerItem;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {
    public final ArrayList items;
    public LayoutInflater inflater;
    public final int layoutResId;

    /**
     * The layout given here must contain the views R.id.image and R.id.textView, because getView
     * looks them up in every row.
     */
    public DrawerAdapter(Context context, int layoutResId, ArrayList items) {
        this.items = items;
        this.layoutResId = layoutResId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return (DrawerItem) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, but both views are looked up again on each bind since no
        // holder is kept.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        IconTextView icon = convertView.findViewById(R.id.image);
        TextView label = convertView.findViewById(R.id.textView);
        label.setText(((DrawerItem) items.get(position)).getTitle());
        // The icon is set as text, which the IconTextView renders as an icon.
        icon.setText(((DrawerItem) items.get(position)).getIcon());
        return convertView;
    }
}
