/*
 * Feeds a ListView from an array of OrthodoxHoliday, with one row per entry and the position as
 * the row id. getView fills three text views in each row. They hold the recurring day number, the
 * name in the language AppUtils reports, and the holiday's month numbers. The month numbers are
 * turned into names from the etmonths array and joined with commas.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.models.OrthodoxHoliday;

import java.util.ArrayList;
import java.util.List;

/**
 * The saints' days, one row each: the day of the month it recurs on, the saint's name in the
 * app's language, and the months of the saint's yearly feast.
 */
public class OrthodoxAdapter extends BaseAdapter {
    private final Context context;
    private final OrthodoxHoliday[] holidays;

    public OrthodoxAdapter(Context context, OrthodoxHoliday[] holidays) {
        this.context = context;
        this.holidays = holidays;
    }

    @Override
    public int getCount() {
        return holidays.length;
    }

    @Override
    public Object getItem(int position) {
        return holidays[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one; otherwise it inflates a new row
        // without attaching it, since the list attaches it itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.holiday_list_item, parent, false);
        OrthodoxHoliday holiday = holidays[position];
        String[] months = context.getResources().getStringArray(R.array.etmonths);
        List<String> feastMonths = new ArrayList<>();
        if (holiday.getNegs() != null) {
            // getNegs holds 1-based month numbers, so month 1 reads months[0]; when getNegs is
            // null the third field is set to an empty string.
            for (int month : holiday.getNegs()) feastMonths.add(months[month - 1]);
        }
        ((TextView) row.findViewById(R.id.day_number)).setText(String.valueOf(holiday.getRecuringDate()));
        ((TextView) row.findViewById(R.id.holiday_name)).setText(holiday.getName(AppUtils.getLanguage(context)));
        ((TextView) row.findViewById(R.id.gregorian_date)).setText(String.join(", ", feastMonths));
        return row;
    }
}
