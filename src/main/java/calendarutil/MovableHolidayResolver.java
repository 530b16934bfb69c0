package calendarutil;

import app.calendar.EthiopianDate;

import org.threeten.extra.chrono.EthiopicDate;

import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

/**
 * Day arithmetic on Ethiopian dates for the movable feasts.
 */
public abstract class MovableHolidayResolver {
    /** The date days later (earlier when negative), across months, Pagume and years. */
    public static EthiopianDate addDays(EthiopianDate date, int days) {
        EthiopicDate result = EthiopicDate.of(date.getYear(), date.getMonth(), date.getDay()).plus(days, ChronoUnit.DAYS);
        return new EthiopianDate(result.get(ChronoField.YEAR), result.get(ChronoField.MONTH_OF_YEAR),
                result.get(ChronoField.DAY_OF_MONTH));
    }
}
