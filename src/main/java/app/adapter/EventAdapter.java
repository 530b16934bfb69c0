/*
 * Turns up to six lists of calendar events into one flat row list for a ListView. Each event is
 * tagged with a localized category label, and that label later drives its badge text and color
 * strip. rebuildRows fills rows in a fixed category order, and getView binds each row through
 * recycled view holders, as either a section header or an event item. A position-keyed
 * SparseBooleanArray records multi-selection: toggleSelection, setSelected and clearSelection
 * update it and refresh the list, and getView paints selected rows with a highlight. The lists
 * arrive untyped, and each element is cast to CalendarEvent.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.models.CalendarEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * EventAdapter is responsible for displaying a list of calendar events in a ListView.
 * Supports sectioning by event category and multi-select.
 */
public class EventAdapter extends BaseAdapter {
    
    /**
     * One list row; getView and getItemViewType read viewType to pick the header layout (0) or the
     * event layout (1), and only the fields matching that type are bound.
     */
    public static class EventRow {
        public String sectionTitle; // Only used for section headers
        public CalendarEvent event; // Only used for event rows
        public String sectionName;  // Category name for the event
        public int viewType = 1; // Default to event row
        
        public EventRow(CalendarEvent event, String sectionName) {
            this.event = event;
            this.sectionName = sectionName;
        }
    }
    
    /**
     * Raw list of EventRow objects in display order; every read casts back to EventRow, and an
     * element's index is the ListView position used by selection and item ids.
     */
    public final ArrayList rows = new ArrayList<>();
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Holds only positions that are currently selected, because setSelected deletes on false, so
     * its size is the selected count; keys are positions, not event identities.
     */
    public final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    
    /**
     * Caches the event_item child views so a recycled row skips findViewById; it is stored as the
     * view tag and recognised by instanceof in getView.
     */
    public static class EventItemHolder {
        public View colorView;
        public TextView titleView;
        public TextView startTimeView;
        public TextView endTimeView;
        public TextView badgeView;
        
        public EventItemHolder(View view) {
            colorView = view.findViewById(R.id.color_view);
            titleView = view.findViewById(R.id.title_text);
            startTimeView = view.findViewById(R.id.start_time_text);
            endTimeView = view.findViewById(R.id.end_time_text); 
            badgeView = view.findViewById(R.id.badge_text);
        }
    }

    /**
     * Same caching for the section header layout; the tag's type tells getView whether a recycled
     * view can be reused for a header.
     */
    public static class SectionHeaderHolder {
        public TextView titleView;

        public SectionHeaderHolder(View view) {
            titleView = view.findViewById(R.id.section_title);
        }
    }
    
    /**
     * Resolves the inflater from the context once, then builds rows right away, so the adapter has
     * content as soon as it is constructed.
     */
    public EventAdapter(Context context, List userEvents, List holidays, List islamicHolidays, List easterHolidays, List orthodoxHolidays, List calendarEvents) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rebuildRows(userEvents, holidays, islamicHolidays, easterHolidays, orthodoxHolidays, calendarEvents);
    }
    
    /**
     * Clears and refills rows in a fixed order: user events, holidays, Islamic, Easter, Orthodox,
     * then calendar events; a null or empty list adds nothing. Each element becomes an EventRow
     * with viewType 1, whose sectionName is the localized string of its category. This method does
     * not call notifyDataSetChanged, so callers refreshing an attached list must do it themselves.
     */
    public final void rebuildRows(List userEvents, List holidays, List islamicHolidays, List easterHolidays, List orthodoxHolidays, List calendarEvents) {
        rows.clear();
        
        // Add user events
        if (userEvents != null && !userEvents.isEmpty()) {
            String sectionTitle = context.getString(R.string.your_events);
            for (Object e : userEvents) {
                CalendarEvent event = (CalendarEvent) e;
                rows.add(new EventRow(event, sectionTitle));
            }
        }
        
        // Add holidays
        if (holidays != null && !holidays.isEmpty()) {
            String sectionTitle = context.getString(R.string.holidays);
            for (Object e : holidays) {
                CalendarEvent event = (CalendarEvent) e;
                rows.add(new EventRow(event, sectionTitle));
            }
        }
        
        // Add Islamic holidays
        if (islamicHolidays != null && !islamicHolidays.isEmpty()) {
            String sectionTitle = context.getString(R.string.islamic_holidays);
            for (Object e : islamicHolidays) {
                CalendarEvent event = (CalendarEvent) e;
                rows.add(new EventRow(event, sectionTitle));
            }
        }
        
        // Add Easter holidays
        if (easterHolidays != null && !easterHolidays.isEmpty()) {
            String sectionTitle = context.getString(R.string.easter_holidays);
            for (Object e : easterHolidays) {
                CalendarEvent event = (CalendarEvent) e;
                rows.add(new EventRow(event, sectionTitle));
            }
        }
        
        // Add Orthodox holidays
        if (orthodoxHolidays != null && !orthodoxHolidays.isEmpty()) {
            // Orthodox events split between two labels by isAnnualCelebration, so both labels can
            // appear among the Orthodox rows, which keep their input order.
            String sectionTitle = context.getString(R.string.orthodox_holidays);
            String annualSectionTitle = context.getString(R.string.orthodox_annual_celebrations);
            for (Object e : orthodoxHolidays) {
                CalendarEvent event = (CalendarEvent) e;
                // Check if this is an annual celebration
                if (event.isAnnualCelebration()) {
                    // Use a different section title for annual celebrations
                    rows.add(new EventRow(event, annualSectionTitle));
                } else {
                    rows.add(new EventRow(event, sectionTitle));
                }
            }
        }
        
        // Add calendar events
        if (calendarEvents != null && !calendarEvents.isEmpty()) {
            String sectionTitle = context.getString(R.string.calendar_events);
            for (Object e : calendarEvents) {
                CalendarEvent event = (CalendarEvent) e;
                rows.add(new EventRow(event, sectionTitle));
            }
        }
    }
    
    @Override
    public int getCount() {
        return rows.size();
    }
    
    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }
    
    /**
     * Get the actual event at the given position (null for section headers)
     */
    public CalendarEvent getEvent(int position) {
        // Returns the event only for rows of type 1; other rows yield null, so callers must check
        // before use.
        EventRow row = (EventRow) rows.get(position);
        if (row.viewType == 1) {
            return row.event;
        }
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever rows are rebuilt and do not identify
        // events.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventRow row = (EventRow) rows.get(position);
        
        if (getItemViewType(position) == 0) {
            SectionHeaderHolder headerHolder;
            // A recycled view is reused only if its tag is already a SectionHeaderHolder;
            // otherwise a header layout is inflated, since the list may hand over an event row's
            // view.
            if (convertView == null || convertView.getTag() == null
                    || !(convertView.getTag() instanceof SectionHeaderHolder)) {
                convertView = inflater.inflate(R.layout.event_section_header, parent, false);
                headerHolder = new SectionHeaderHolder(convertView);
                convertView.setTag(headerHolder);
            } else {
                headerHolder = (SectionHeaderHolder) convertView.getTag();
            }

            headerHolder.titleView.setText(row.sectionTitle);
            // Headers always get a transparent background, overriding any highlight the recycled
            // view carried.
            convertView.setBackgroundColor(Color.TRANSPARENT);

            return convertView;
        }
        
        // For regular event rows
        EventItemHolder holder;
        // Same reuse rule for event rows: a view without an EventItemHolder tag is replaced by a
        // freshly inflated event_item view.
        if (convertView == null || convertView.getTag() == null 
                || !(convertView.getTag() instanceof EventItemHolder)) {
            // Use the event_item layout which has the badge view
            convertView = inflater.inflate(R.layout.event_item, parent, false);
            holder = new EventItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (EventItemHolder) convertView.getTag();
        }
        
        // Get the event
        CalendarEvent event = row.event;
        if (event != null) {
            // Set title based on language preference
            String language = AppUtils.getLanguage(context);
            // A non-null Amharic name is shown only when the language code is "am".
            if (event.getAmharicName() != null && "am".equals(language)) {
                holder.titleView.setText(event.getAmharicName());
            } else {
                holder.titleView.setText(event.getName());
            }
            
            // Set time
            if (event.isAllDay() || !event.hasTime()) {
                // All-day events and events without a time show the all-day label and hide the end
                // time view, which matters because a recycled view may still have it visible.
                holder.startTimeView.setText(context.getString(R.string.all_day_event));
                holder.endTimeView.setVisibility(View.GONE);
            } else {
                // Format start time as HH:MM
                String startTime = String.format(Locale.getDefault(), "%02d:%02d", 
                                               Math.max(0, event.getStartHour()), 
                                               Math.max(0, event.getStartMinute()));
                // Negative start fields are clamped to zero by Math.max, so a start hour of -1
                // with minute 30 shows as 00:30.
                holder.startTimeView.setText(startTime);
                
                // Show end time if available
                if (event.getEndHour() >= 0 && event.getEndMinute() >= 0) {
                    // The end time appears only when both end fields are non-negative; an end hour
                    // of -1 hides the view instead of printing a negative value.
                    String endTime = String.format(Locale.getDefault(), "%02d:%02d", 
                                                 event.getEndHour(), 
                                                 event.getEndMinute());
                    holder.endTimeView.setText(endTime);
                    holder.endTimeView.setVisibility(View.VISIBLE);
                } else {
                    holder.endTimeView.setVisibility(View.GONE);
                }
            }
            
            // Set section badge
            if (row.sectionName != null && row.sectionName.length() > 0) {
                // The badge repeats the row's category label; a null or empty label hides it.
                holder.badgeView.setText(row.sectionName);
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
            
            // Set color based on event category
            int colorRes = R.drawable.event_color_indicator_green; // Default color
            
            // Set color based on section name
            if (row.sectionName != null) {
                // Colors are chosen by comparing the stored label with freshly loaded strings, so
                // labels and this chain must come from the same resources. A label that matches no
                // branch, such as the Orthodox annual-celebrations title, keeps the green default.
                if (row.sectionName.equals(context.getString(R.string.your_events))) {
                    colorRes = R.drawable.event_color_indicator_blue;
                } else if (row.sectionName.equals(context.getString(R.string.holidays))) {
                    colorRes = R.drawable.event_color_indicator_red;
                } else if (row.sectionName.equals(context.getString(R.string.islamic_holidays))) {
                    colorRes = R.drawable.event_color_indicator_green;
                } else if (row.sectionName.equals(context.getString(R.string.easter_holidays))) {
                    colorRes = R.drawable.event_color_indicator_purple;
                } else if (row.sectionName.equals(context.getString(R.string.orthodox_holidays))) {
                    colorRes = R.drawable.event_color_indicator_yellow;
                } else if (row.sectionName.equals(context.getString(R.string.calendar_events))) {
                    colorRes = R.drawable.event_color_indicator_gray;
                }
            }
            
            holder.colorView.setBackgroundResource(colorRes);
        }
        
        // Apply selection highlight
        int itemColor = Color.TRANSPARENT;
        // Selection is looked up by position, and unselected rows get a transparent background,
        // which clears any highlight left on a recycled view.
        if (selectedPositions.get(position)) {
            itemColor = 0x9934B5E4;
        }

        convertView.setBackgroundColor(itemColor);
        
        return convertView;
    }
    
    /**
     * Must cover the two type values returned by getItemViewType, 0 and 1, since ListView sizes
     * its recycling by this count.
     */
    @Override
    public int getViewTypeCount() {
        // We have two view types: section header and event row
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Returns the row's stored viewType directly, so it must stay within 0 to 1 to fit the
        // count above.
        return ((EventRow) rows.get(position)).viewType;
    }
    
    /**
     * Toggle selection state of a position
     */
    public void toggleSelection(int position) {
        // Header rows cannot be selected; any other position flips between selected and
        // unselected.
        if (isSectionHeader(position)) return;
        setSelected(position, !selectedPositions.get(position));
    }
    
    /**
     * Set selected state of a position
     */
    public void setSelected(int position, boolean selected) {
        // True is stored and false is removed rather than stored, which keeps getSelectedCount
        // equal to the number of selected rows.
        if (selected) {
            selectedPositions.put(position, selected);
        } else {
            selectedPositions.delete(position);
        }
        // Each change refreshes the whole list so getView repaints the highlights.
        notifyDataSetChanged();
    }
    
    /**
     * Clear all selections
     */
    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }
    
    /**
     * Get the count of selected items
     */
    public int getSelectedCount() {
        return selectedPositions.size();
    }
    
    /**
     * Get all selected positions
     */
    public SparseBooleanArray getSelectedPositions() {
        // Returns the live field itself, so changes a caller makes to it alter the adapter's
        // selection without any refresh.
        return selectedPositions;
    }
    
    /**
     * Check if item at position is a section header
     */
    public boolean isSectionHeader(int position) {
        return getItemViewType(position) == 0;
    }
    
}
