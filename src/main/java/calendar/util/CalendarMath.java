package calendar.util;

import app.calendar.GregorianDate;

import org.threeten.extra.chrono.EthiopicDate;

import java.time.LocalDate;
import java.time.Year;

/**
 * Leap years, new-year dates and day-of-year arithmetic for the Ethiopic converter.
 */
public abstract class CalendarMath {
    /** The fields of a day within its year. */
    public static class MonthDay {
        public final int month;
        public final int day;

        public MonthDay(int month, int day) {
            this.month = month;
            this.day = day;
        }
    }

    /**
     * The three named values must be integers; Java's int parameters always are, so there is
     * nothing left to check.
     */
    public static void checkArguments(String method, String name1, int value1, String name2, int value2,
                                      String name3, int value3) {
    }

    public static boolean isGregorianLeapYear(int year) {
        return Year.isLeap(year);
    }

    /** An Ethiopian year whose Pagume has 6 days. */
    public static boolean isEthiopicLeapYear(int year) {
        return Math.floorMod(year, 4) == 3;
    }

    /** The Gregorian date of Meskerem 1 of ethYear. */
    public static GregorianDate ethiopicNewYear(int ethYear) {
        LocalDate date = LocalDate.from(EthiopicDate.of(ethYear, 1, 1));
        return new GregorianDate(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
    }

    /** The day of the year, 1 for January 1. */
    public static int gregorianToDayNumber(int year, int month, int day) {
        return LocalDate.of(year, month, day).getDayOfYear();
    }

    public static MonthDay dayOfYearToMonthDay(int year, int dayOfYear) {
        LocalDate date = LocalDate.ofYearDay(year, dayOfYear);
        return new MonthDay(date.getMonthValue(), date.getDayOfMonth());
    }
}
