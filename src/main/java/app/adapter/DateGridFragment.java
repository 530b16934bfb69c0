/*
 * Shows a MonthAdapter in a GridView inflated from a layout resource. The adapter and both click
 * listeners can be set before the view exists; they are stored in fields and applied in
 * onCreateView. The setters only update those fields, so calls made after the view is created do
 * not reach an existing grid until the view is inflated again.
 */
package app.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.evlerex.cal.R;
import com.evlerex.cal.helpers.ExpandableHeightGridView;

public class DateGridFragment extends Fragment {

    public GridView gridView;
    public MonthAdapter adapter;
    public AdapterView.OnItemClickListener itemClickListener;
    public AdapterView.OnItemLongClickListener itemLongClickListener;

    /**
     * Null until onCreateView has run.
     */
    public GridView getGridView() {
        return gridView;
    }

    public void setAdapter(MonthAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a GridView or this cast throws.
        gridView = (GridView) inflater.inflate(R.layout.date_grid_fragment, container, false);

        if (gridView instanceof ExpandableHeightGridView) {
            ((ExpandableHeightGridView) gridView).setExpanded(true);
        }

        // With no adapter set, the grid is returned empty.
        if (adapter != null) {
            gridView.setAdapter(adapter);
        }

        // Apply saved listeners if they were set before onCreateView
        if (itemClickListener != null) {
            gridView.setOnItemClickListener(itemClickListener);
        }
        if (itemLongClickListener != null) {
            gridView.setOnItemLongClickListener(itemLongClickListener);
        }

        return gridView;
    }
}
