package calendarutil;

import app.calendar.EthiopianDate;

import org.threeten.extra.chrono.EthiopicDate;

import java.time.temporal.ChronoField;

/**
 * Argument checks and weekday arithmetic for the movable-feast calculation.
 */
public abstract class CalendarMath {
    /**
     * nameValuePairs alternates a parameter name and its value; every value must be an integer.
     */
    public static void validateIntegers(String method, Object... nameValuePairs) {
        for (int i = 1; i < nameValuePairs.length; i += 2) {
            if (!(nameValuePairs[i] instanceof Integer)) {
                throw new IllegalArgumentException(method + ": " + nameValuePairs[i - 1] + " must be an integer");
            }
        }
    }

    /** 0 for Sunday through 6 for Saturday. */
    public static int getWeekdayIndex(EthiopianDate date) {
        return EthiopicDate.of(date.getYear(), date.getMonth(), date.getDay()).get(ChronoField.DAY_OF_WEEK) % 7;
    }
}
