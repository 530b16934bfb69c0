/*
 * Feeds an array of fixtures to a list with sticky date headers, where each row shows the team
 * names, both logos loaded through Glide, and either the final score or the kickoff time. Adjacent
 * fixtures whose date parses to the same epoch day share one header, whose text comes from
 * formatDate in Ethiopian or Gregorian month names. The calendar and interface language settings
 * are read once in the constructor, so the adapter must be rebuilt to pick up a change. Rows and
 * headers are inflated from a context themed to match any forced night mode.
 */
package app.adapter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.models.LeagueFixture;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AgendaAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    public Context context;
    public final String calendarLanguage;
    public final String interfaceLanguage;
    public LeagueFixture[] fixtures;
    public LayoutInflater inflater;

    public AgendaAdapter(Context context, LeagueFixture[] fixtures) {
        // Only the inflater gets the themed context, so inflated rows follow a forced dark or
        // light theme; the plain context field is still used for resources and Glide.
        this.inflater = LayoutInflater.from(themedContext(context));
        this.context = context;
        this.fixtures = fixtures;
        this.calendarLanguage = AppUtils.getCalendarType(this.context);
        this.interfaceLanguage = AppUtils.getLanguage(this.context);
    }

    /**
     * Returns the context unchanged when night mode follows the system; MODE_NIGHT_YES wraps it in
     * AppTheme_Dark, and every other mode wraps it in AppTheme.
     */
    public final Context themedContext(Context context) {
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        if (nightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            return context;
        }
        int themeResId = nightMode == AppCompatDelegate.MODE_NIGHT_YES ? R.style.AppTheme_Dark : R.style.AppTheme;
        return new ContextThemeWrapper(context, themeResId);
    }

    @Override
    public int getCount() {
        return fixtures.length;
    }

    @Override
    public LeagueFixture getItem(int position) {
        return fixtures[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the fixtures array changes.
        return position;
    }

    /**
     * getDate() must be an ISO yyyy-MM-dd string or LocalDate.parse throws; fixtures with equal
     * date strings get equal ids and so one header.
     */
    @Override
    public long getHeaderId(int position) {
        // Return the date as epoch day
        return LocalDate.parse(fixtures[position].getDate()).toEpochDay();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        // A new header view gets its holder stored as the tag; a recycled one reuses that holder
        // instead of looking the view up again.
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.agenda_list_header, parent, false);
            holder.headerText = convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        String formattedDate = formatDate(fixtures[position]);
        holder.headerText.setText(formattedDate);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FixtureHolder holder;

        // Same holder pattern as the header: views are looked up once per inflated row and kept in
        // the tag.
        if (convertView == null) {
            holder = new FixtureHolder();
            convertView = inflater.inflate(R.layout.league_fixture_list_item, parent, false);

            holder.homeName = convertView.findViewById(R.id.home_name);
            holder.awayName = convertView.findViewById(R.id.away_name);
            holder.centerTime = convertView.findViewById(R.id.center_time);
            holder.centerAmPm = convertView.findViewById(R.id.center_ampm);
            holder.homeLogo = convertView.findViewById(R.id.home_logo);
            holder.awayLogo = convertView.findViewById(R.id.away_logo);

            convertView.setTag(holder);
        } else {
            holder = (FixtureHolder) convertView.getTag();
        }

        LeagueFixture fixture = fixtures[position];

        holder.homeName.setText(fixture.getTeam1());
        holder.awayName.setText(fixture.getTeam2());

        // A score replaces the time only when the match is finished and both scores are non-null;
        // a finished match missing either score falls through to the time display.
        if (fixture.isFinished() && fixture.getTeam1Score() != null && fixture.getTeam2Score() != null) {
            holder.centerTime.setText(fixture.getTeam1Score() + " - " + fixture.getTeam2Score());
            holder.centerAmPm.setText("");
            // The marker view is hidden here, so the other branch must make it visible again
            // because rows are recycled.
            holder.centerAmPm.setVisibility(View.GONE);
        } else {
            holder.centerAmPm.setVisibility(View.VISIBLE);
            try {
                // The stored time must be 24-hour "HH:mm", e.g. "18:30"; any parse failure or
                // exception lands in the catch, which shows the raw string and clears the marker.
                DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("HH:mm");
                LocalTime time = LocalTime.parse(fixture.getTime(), inputFormatter);

                if (!interfaceLanguage.equals("en")) {
                    // Two-part time: "hour:minute" and a time-of-day label
                    String[] parts = formatTimeParts(time);
                    holder.centerTime.setText(parts[0]);
                    holder.centerAmPm.setText(parts[1]);
                } else {
                    // English uses a 12-hour clock, e.g. 18:30 becomes "6:30" plus the
                    // default-locale marker for PM.
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("h:mm");
                    DateTimeFormatter ampmFormatter = DateTimeFormatter.ofPattern("a");
                    holder.centerTime.setText(time.format(formatter));
                    holder.centerAmPm.setText(time.format(ampmFormatter));
                }
            } catch (Exception e) {
                holder.centerTime.setText(fixture.getTime());
                holder.centerAmPm.setText("");
            }
        }

        // The same system icon serves as placeholder while loading and as the image on failure,
        // for both home and away logos.
        Glide.with(context)
                .load(fixture.getTeam1LogoUrl())
                .placeholder(android.R.drawable.ic_menu_report_image)
                .error(android.R.drawable.ic_menu_report_image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.homeLogo);

        Glide.with(context)
                .load(fixture.getTeam2LogoUrl())
                .placeholder(android.R.drawable.ic_menu_report_image)
                .error(android.R.drawable.ic_menu_report_image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.awayLogo);

        return convertView;
    }

    /**
     * getDayOfWeek().getValue() runs 1 for Monday to 7 for Sunday, so weekdays_full needs seven
     * entries starting at Monday; for a Monday in month 3, day 5, the result is weekdays[0] + ", "
     * + months[2] + " 5".
     */
    public String formatDate(LeagueFixture fixture) {
        LocalDate localDate = LocalDate.parse(fixture.getDate());
        String[] weekdays = context.getResources().getStringArray(R.array.weekdays_full);

        if (calendarLanguage.equals("et")) {
            // Ethiopic months run from 1 to 13, so etmonths needs thirteen entries; the day and
            // month come from EthiopicDate, while the weekday still comes from the ISO date.
            String[] months = context.getResources().getStringArray(R.array.etmonths);
            TemporalAccessor ethiopicDate = org.threeten.extra.chrono.EthiopicDate.from(localDate);
            return weekdays[localDate.getDayOfWeek().getValue() - 1] + ", " +
                    months[ethiopicDate.get(ChronoField.MONTH_OF_YEAR) - 1] + " " +
                    ethiopicDate.get(ChronoField.DAY_OF_MONTH);
        } else {
            // grmonths is indexed by the ISO month 1 to 12 minus one.
            String[] months = context.getResources().getStringArray(R.array.grmonths);
            return weekdays[localDate.getDayOfWeek().getValue() - 1] + ", " +
                    months[localDate.getMonthValue() - 1] + " " +
                    localDate.getDayOfMonth();
        }
    }

    /**
     * Shifts the 24-hour clock back six hours within three day-parts: 6:00 gives "12:00" morning,
     * 9:05 gives "3:05" morning, 12:00 gives "6:00" afternoon, 17:00 gives "11:00", 18:00 gives
     * "12:00" evening, 23:00 gives "5:00", 0:00 gives "6:00" and 5:00 gives "11:00" evening.
     */
    public final String[] formatTimeParts(LocalTime time) {
        int hour = time.getHour();
        int minute = time.getMinute();
        // Hours are counted from 6 o'clock; a count of 0 is shown as 12
        int displayHour = 12;
        String timeLabel;

        if (hour >= 6 && hour < 12) {
            int offset = hour - 6;
            if (offset != 0) displayHour = offset;
            timeLabel = context.getString(R.string.time_morning);
        } else if (hour >= 12 && hour < 18) {
            // No check for 0 is needed here because hours 12 to 17 always map to 6 to 11.
            displayHour = hour - 6;
            timeLabel = context.getString(R.string.time_afternoon);
        } else { // hour >= 18 || hour < 6
            int offset = hour >= 18 ? hour - 18 : hour + 6;
            if (offset != 0) displayHour = offset;
            timeLabel = context.getString(R.string.time_evening);
        }

        // Minutes are zero-padded to two digits and the hour is not, e.g. "3:05".
        String timeText = String.format("%d:%02d", displayHour, minute);
        return new String[]{timeText, timeLabel};
    }

    /**
     * Inner holder kept as the header view's tag; it holds the one TextView that is rebound on
     * each call.
     */
    public class HeaderHolder {
        public TextView headerText;
    }

    /**
     * Inner holder kept as each row's tag, holding the six views that getView rebinds for every
     * fixture.
     */
    public class FixtureHolder {
        public TextView homeName;
        public TextView awayName;
        public TextView centerTime;
        public TextView centerAmPm;
        public ImageView homeLogo;
        public ImageView awayLogo;
    }
}
