package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Custom ArrayAdapter that centers text in label items
 * Automatically adjusts text size based on length:
 * - Short text (3 chars or fewer): 13sp
 * - Longer text: 12sp
 * 
 */
public class CenteredLabelAdapter extends ArrayAdapter<String> {
    
    public CenteredLabelAdapter(@NonNull Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }
    
    /**
     * Every row is disabled so labels never take clicks or selection. areAllItemsEnabled must
     * agree.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        // Labels are not selectable, but they can still be displayed
        return false;
    }
    
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // ArrayAdapter built with only a layout resource needs that layout's root to be a
        // TextView, or getView throws.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setGravity(Gravity.CENTER);
        
        // Get text and adjust size accordingly
        String text = getItem(position);
        // Both branches set a size, because a recycled view would otherwise keep the previous
        // label's size.
        if (text.length() <= 3) {
            // Short text (3 chars or fewer): larger text for better readability
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else {
            // Longer text: smaller text to prevent overflow
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        
        return textView;
    }
}
