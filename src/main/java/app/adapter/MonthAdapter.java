/*
 * Supplies the day cells of one month grid, in a given chronology, to a GridView. The dates come
 * from ChronoDateUtils.buildMonthGrid and are rebuilt whenever the month, year or config changes.
 * A new selection only shows on the next getView. config and selection are raw maps read by string
 * keys for the week start, the date bounds and the per-date marker sets. Each getView turns one
 * date into the values a DayCellView binds.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.helpers.ChronoDateUtils;
import com.evlerex.cal.helpers.DayCellView;
import com.evlerex.cal.helpers.EthiopicNumerals2;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.time.chrono.Chronology;
import java.time.chrono.IsoChronology;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.threeten.extra.chrono.EthiopicDate;

/**
 * One month's grid for a GridView: a DayCellView per day, padded to whole weeks from the
 * neighbouring months. Each cell shows the day in the grid's calendar (in Ge'ez numerals when
 * numtype is "ge" and the calendar is Ethiopian) with the day of the other calendar as subtext,
 * today and the selection framed, and a dot per marker code in the config's background map:
 * 1 red, 2 green, 3 purple, 4 blue, 5 orange.
 */
public class MonthAdapter extends BaseAdapter {
    private final Context context;
    private final Chronology chronology;
    private int month;
    private int year;
    private HashMap config;
    private HashMap selection;
    private ArrayList<ChronoLocalDate> dates = new ArrayList<>();

    public MonthAdapter(Context context, int month, int year, Chronology chronology, HashMap config, HashMap selection) {
        this.context = context;
        this.chronology = chronology;
        this.month = month;
        this.year = year;
        this.config = config;
        this.selection = selection;
        buildDates();
    }

    private void buildDates() {
        // A missing or non-Integer startDayOfWeek falls back to 1.
        Object start = config != null ? config.get("startDayOfWeek") : null;
        int startDay = start instanceof Integer ? (Integer) start : 1;
        dates = ChronoDateUtils.buildMonthGrid(month, year, startDay, chronology);
    }

    public void setConfig(HashMap config) {
        this.config = config;
        buildDates();
    }

    /**
     * Does not rebuild dates or notify the view; the grid must be refreshed for the new selection
     * to appear.
     */
    public void setSelectionState(HashMap selection) {
        this.selection = selection;
    }

    /** Shows the month that date lies in. */
    public void setMonth(ChronoLocalDate date) {
        // Month and year are read from the date's own fields and then interpreted in the adapter's
        // chronology by buildDates.
        month = date.get(ChronoField.MONTH_OF_YEAR);
        year = date.get(ChronoField.YEAR);
        buildDates();
    }

    public ArrayList<ChronoLocalDate> getDates() {
        return dates;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayCellView cell = convertView instanceof DayCellView ? (DayCellView) convertView : DayCellView.obtain(context);
        ChronoLocalDate date = dates.get(position);

        // Any chronology other than ISO counts as Ethiopian here, so otherDay converts to
        // Gregorian; for ISO it converts to Ethiopic instead.
        boolean ethiopian = !chronology.equals(IsoChronology.INSTANCE);
        int day = date.get(ChronoField.DAY_OF_MONTH);
        String primary = ethiopian && "ge".equals(AppUtils.getNumberType(context))
                ? EthiopicNumerals2.toEthiopic(String.valueOf(day)) : String.valueOf(day);
        int otherDay = ethiopian ? LocalDate.from(date).getDayOfMonth() : EthiopicDate.from(date).get(ChronoField.DAY_OF_MONTH);

        ChronoLocalDate min = config != null ? (ChronoLocalDate) config.get("_minDateTime") : null;
        ChronoLocalDate max = config != null ? (ChronoLocalDate) config.get("_maxDateTime") : null;
        // A cell is active only when it is in the shown month rather than a padding day, and lies
        // within the optional min and max bounds, both inclusive.
        boolean active = date.get(ChronoField.MONTH_OF_YEAR) == month
                && (min == null || !date.isBefore(min)) && (max == null || !date.isAfter(max));
        Object selected = selection != null ? selection.get("_selectedDateTime") : null;

        Map markersByDate = config != null ? (Map) config.get("_backgroundForDateTimeMap") : null;
        // Markers are looked up by the date object itself, so the map's keys must be equal to the
        // grid's dates, which requires the same chronology.
        Set markers = markersByDate != null ? (Set) markersByDate.get(date) : null;
        cell.bind(primary, String.valueOf(otherDay), active, date.equals(selected), date.equals(chronology.dateNow()),
                has(markers, 1), has(markers, 2), has(markers, 3), has(markers, 4), has(markers, 5));
        return cell;
    }

    /**
     * The code is autoboxed for contains, so the set must hold Integer values for a dot to show.
     */
    private static boolean has(Set markers, int code) {
        return markers != null && markers.contains(code);
    }
}
