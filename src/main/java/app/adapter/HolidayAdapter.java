package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.evlerex.cal.R;
import com.evlerex.cal.activities.HolidayDetailActivity;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.models.NationalHoliday;

import java.time.LocalDate;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.threeten.extra.chrono.EthiopicDate;

/**
 * Adapter for displaying national holidays in a ListView.
 * Shows Ethiopian date, Gregorian date with day of week,
 * and a countdown to the holiday.
 */
public class HolidayAdapter extends BaseAdapter {
  
    public final List items;
    public final Context context;
    public final Resources resources;
    public final LayoutInflater inflater;

    /**
     * Constructs a HolidayAdapter with given context and list of holidays.
     */
    public HolidayAdapter(Context context, List items) {
        // Views are inflated through a context carrying the theme picked by the app-wide night
        // mode, while `context` stays unwrapped and is used for strings, the language lookup and
        // starting activities.
        Context themedContext = wrapWithTheme(context);
        this.inflater = LayoutInflater.from(themedContext);
        this.items = items;
        this.resources = themedContext.getResources();
        this.context = context;
    }

    /**
     * With MODE_NIGHT_FOLLOW_SYSTEM the base context is returned unchanged; MODE_NIGHT_YES selects
     * the dark style and every other mode the light AppTheme.
     */
    public final Context wrapWithTheme(Context base) {
        int mode = AppCompatDelegate.getDefaultNightMode();
        if (mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            return base;
        }
        int style = (mode == AppCompatDelegate.MODE_NIGHT_YES)
            ? R.style.AppTheme_Dark
            : R.style.AppTheme;
        return new ContextThemeWrapper(base, style);
    }

    @Override
    public NationalHoliday getItem(int position) { return (NationalHoliday) items.get(position); }
    
    @Override
    public int getCount() { return items.size(); }
    
    @Override
    public long getItemId(int position) { return position; }

    /**
     * Holds views for a holiday list item.
     */
    public static class HolidayViewHolder {
        public TextView dayOfWeekView;
        public TextView dayNumberView;
        public TextView monthNameView;
        public TextView holidayNameView;
        public TextView countdownView;
        public TextView gregorianDateView;
    }

    /**
     * Creates and binds views for the holiday at the given position.
     * Shows date, day of week, countdown, holiday name, and opens the holiday details on click.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolidayViewHolder holder;
        
        if (convertView == null) {
            // Create a new holder
            holder = new HolidayViewHolder();
            
            // Inflate the layout using holiday_list_item.xml
            convertView = inflater.inflate(R.layout.holiday_list_item, parent, false);
            
            // Initialize the views
            holder.dayOfWeekView = convertView.findViewById(R.id.day_of_week);
            holder.dayNumberView = convertView.findViewById(R.id.day_number);
            holder.monthNameView = convertView.findViewById(R.id.month_name);
            holder.holidayNameView = convertView.findViewById(R.id.holiday_name);
            holder.countdownView = convertView.findViewById(R.id.countdown_days);
            holder.gregorianDateView = convertView.findViewById(R.id.gregorian_date);
            
            // Store the holder with the view
            convertView.setTag(holder);
        } else {
            // Use the existing holder
            holder = (HolidayViewHolder) convertView.getTag();
        }

        // Captured final so the click listener, reinstalled on every bind, opens the holiday now
        // shown rather than the one the recycled view first held.
        final NationalHoliday holiday = (NationalHoliday) items.get(position);
        
        // Set click listener to open the holiday details
        convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without a Wikipedia URL stay clickable but do nothing.
                    if (holiday.getWikipediaUrl() != null && !holiday.getWikipediaUrl().isEmpty()) {
                        // Launch the HolidayDetailActivity
                        Intent intent = new Intent(context, HolidayDetailActivity.class);
                        
                        // Check if Amharic language is selected and pass the appropriate name
                        String displayName = holiday.getName(); // Default to English name
                        String language = AppUtils.getLanguage(context);
                        // The Amharic name replaces the English one only when the language is "am"
                        // and the name is non-null and non-empty, the same rule the list title
                        // uses, so the detail screen title matches the row.
                        if ("am".equals(language) && holiday.getAmharicName() != null && !holiday.getAmharicName().isEmpty()) {
                            displayName = holiday.getAmharicName();
                        }
                        
                        intent.putExtra("holiday_name", displayName);
                        intent.putExtra("wikipedia_url", holiday.getWikipediaUrl());
                        context.startActivity(intent);
                    }
                }
            });

        // Load month names and weekdays
        String[] months = resources.getStringArray(R.array.etmonths);
        String[] gregorianMonths = resources.getStringArray(R.array.grmonths);
        String[] daysOfWeek = resources.getStringArray(R.array.weekdays_full); 

        // Set day of month
        holder.dayNumberView.setText(String.valueOf(holiday.getEtDay()));

        // Set month name (Ethiopian)
        int monthIdx = holiday.getEtMonth() - 1;
        // Ethiopian months are 1-based, so month 1 reads index 0; a month outside the array clears
        // the label instead of throwing.
        if (monthIdx >= 0 && monthIdx < months.length) {
            holder.monthNameView.setText(months[monthIdx]);
        } else {
            holder.monthNameView.setText("");
        }

        try {
            // Get the current Ethiopian year
            LocalDate nowGc = LocalDate.now();
            // The holiday is placed in the current Ethiopian year, so one already past this year
            // counts as days ago rather than counting toward next year.
            int etYear = EthiopicDate.from(nowGc).get(ChronoField.YEAR);
            
            // Convert Ethiopian date to Gregorian date
            LocalDate gregorianDate = LocalDate.from(EthiopicDate.of(
                                                                   etYear, holiday.getEtMonth(), holiday.getEtDay()));
            
            // Get current date for countdown calculation
            LocalDate today = LocalDate.now();
            
            // Set day of week
            int wd = gregorianDate.getDayOfWeek().getValue();
            // getDayOfWeek gives 1 for Monday through 7 for Sunday, so weekdays_full must start
            // with Monday.
            if (wd >= 1 && wd <= daysOfWeek.length) {
                holder.dayOfWeekView.setText(daysOfWeek[wd - 1]);
            } else {
                holder.dayOfWeekView.setText("");
            }
            
            // Calculate countdown days
            long daysUntil = ChronoUnit.DAYS.between(today, gregorianDate);
            String countdownText;
            
            if (daysUntil == 0) {
                countdownText = context.getString(R.string.today);
            } else if (daysUntil == 1) {
                countdownText = context.getString(R.string.tomorrow);
            } else if (daysUntil == -1) {
                countdownText = context.getString(R.string.yesterday);
            } else if (daysUntil > 1) {
                // The cast fits because both dates lie within about a year of each other.
                countdownText = context.getString(R.string.in_days, (int)daysUntil);
            } else {
                countdownText = context.getString(R.string.days_ago_format, (int)Math.abs(daysUntil));
            }
            
            holder.countdownView.setText(countdownText);
            
            // Format Gregorian date in short format with abbreviated month
            String fullMonthName = gregorianMonths[gregorianDate.getMonthValue() - 1];
            // Uses the first three characters of the localized name; names of three characters or
            // fewer are kept whole.
            String abbreviatedMonth = fullMonthName.length() > 3 
                ? fullMonthName.substring(0, 3) 
                : fullMonthName;
            
            String gregorianDateText = String.format(
                "%s %d, %d", 
                abbreviatedMonth,
                gregorianDate.getDayOfMonth(),
                gregorianDate.getYear()
            );
            holder.gregorianDateView.setText(gregorianDateText);
            
        } catch (Exception e) {
            e.printStackTrace();
            // If conversion fails, clear the date views
            holder.dayOfWeekView.setText("");
            holder.countdownView.setText("");
            holder.gregorianDateView.setText("");
        }

        // Set holiday name with language preference
        String currentLanguage = AppUtils.getLanguage(context);
        if ("am".equals(currentLanguage) && holiday.getAmharicName() != null && !holiday.getAmharicName().isEmpty()) {
            holder.holidayNameView.setText(holiday.getAmharicName());
        } else {
            holder.holidayNameView.setText(holiday.getName());
        }
        
        return convertView;
    }
}
