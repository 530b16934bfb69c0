package calendar.ethiopic;

import app.calendar.EthiopianDate;
import app.calendar.GregorianDate;

import calendar.exception.InvalidEthiopicDateException;
import calendar.exception.InvalidGregorianDateException;

import calendar.util.CalendarMath;

import java.time.LocalDate;
import java.time.chrono.HijrahChronology;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Conversion between Ethiopic and Gregorian calendars.
 */
public abstract class EthiopicConverter {
    public static EthiopianDate toEthiopicDate(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int gYear  = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, and the converter expects 1 to 12.
        int gMonth = cal.get(Calendar.MONTH) + 1;
        int gDay   = cal.get(Calendar.DATE);
        return EthiopicConverter.gregorianToEthiopic(gYear,gMonth,gDay);
    }
    public static int getHijriYear(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Fields are read in the default time zone, so the Hijri year follows the local calendar
        // day of the Date.
        LocalDate localDate = LocalDate.of(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,calendar.get(Calendar.DAY_OF_MONTH));
        HijrahDate date1 = HijrahChronology.INSTANCE.date(localDate);
       return date1.get(ChronoField.YEAR);
    }
    public static Date hijriToDate(final int hYear, final int hMonth, final int hDay,int requestedGregorianYear) {
        try {
            // Create a Hijri date and convert it to LocalDate
            HijrahDate hijriDate = HijrahChronology.INSTANCE.date(hYear, hMonth, hDay);
            LocalDate localDate = LocalDate.from(hijriDate);

            if (localDate.getYear() == requestedGregorianYear) {

                // The Hijri date falls in the requested Gregorian year: return it at midnight
                Calendar localcalendar = Calendar.getInstance();
                localcalendar.set(localDate.getYear(), localDate.getMonthValue() - 1, localDate.getDayOfMonth(), 0, 0, 0);
                localcalendar.set(Calendar.MILLISECOND, 0); // Ensure milliseconds are zero

                return localcalendar.getTime();
            }
            // Start searching from 1/1 of the year before requestedGregorianYear
            Calendar calendar = Calendar.getInstance();
            // Only days whose Gregorian year equals requestedGregorianYear can match, even though
            // the window begins a year earlier.
            calendar.set(requestedGregorianYear - 1, 0, 1, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0); // Ensure milliseconds are zero

            // Iterate through the days to find the corresponding Gregorian date
            for (int i = 0; i <= 730; i++) { // Covers two Gregorian years

                // The date i days after the start
                Calendar month = (Calendar) calendar.clone();
                // Each step adds i to a fresh clone, so the start date never moves and offsets do
                // not accumulate.
                month.add(Calendar.DAY_OF_MONTH, i);

                // Create a LocalDate from the incremented calendar date
                int year = month.get(Calendar.YEAR);
                int monthValue = month.get(Calendar.MONTH) + 1; // Calendar months are zero-based
                int dayOfMonth = month.get(Calendar.DAY_OF_MONTH);
                LocalDate date = LocalDate.of(year, monthValue, dayOfMonth);

                // Convert the DATE to a HijrahDate
                HijrahDate hijrahDate = HijrahChronology.INSTANCE.date(date);

                // Check if the generated HijrahDate matches the requested Hijri date and the requested Gregorian date
                if (hijrahDate.get(ChronoField.YEAR) == hYear &&
                        hijrahDate.get(ChronoField.MONTH_OF_YEAR) == hMonth &&
                        hijrahDate.get(ChronoField.DAY_OF_MONTH) == hDay &&
                        month.get(Calendar.YEAR) == requestedGregorianYear) {
                    // Return the Date representation of the matched Gregorian date
                    return month.getTime();
                }
            }

            // No match found in the searched range
            return null;

        } catch (Exception e) {
            // Any exception, such as an invalid Hijri day or a date outside HijrahChronology's
            // supported range, yields null instead of propagating.
            return null;
        }
    }
    public static boolean isValidGregorianDate(int year, int month, int day) {
        // Month is checked first so that the table index month-1 stays within 0..11.
        if (month < 1 || month > 12) return false;
        if (day < 1) return false;
        // Calculate days in month
        final int[] daysInMonth = new int[] {31, CalendarMath.isGregorianLeapYear(year) ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        return day <= daysInMonth[month-1];
    }
    /**
     * Converts a Gregorian date to an Ethiopic date.
     *
     * @param gYear  Gregorian year (valid range: 1900-2100)
     * @param gMonth Gregorian month (1-12)
     * @param gDay   Gregorian day (1-31, depending on month)
     * @return An {@link EthiopianDate} corresponding to the given Gregorian date
     * @throws InvalidGregorianDateException if gYear/gMonth/gDay is out of supported range or invalid
     */
    public static EthiopianDate gregorianToEthiopic(final int gYear, final int gMonth, final int gDay) {
        CalendarMath.checkArguments("toEC", "gYear", gYear, "gMonth", gMonth, "gDay", gDay);

        // First, check if the date is a valid Gregorian date
        if (!isValidGregorianDate(gYear, gMonth, gDay)) {
            throw new InvalidGregorianDateException(gYear, gMonth, gDay);
        }

        // Now check if it's within our supported range
        java.util.Calendar gCal = new java.util.GregorianCalendar(gYear, gMonth - 1, gDay);
        // The date was validated first because GregorianCalendar is lenient by default and would
        // roll an invalid day such as February 30 into March.
        java.util.Calendar minDate = new java.util.GregorianCalendar(1900, 0, 1);
        java.util.Calendar maxDate = new java.util.GregorianCalendar(2100, 11, 31);

        // The bounds are inclusive: 1900-01-01 and 2100-12-31 both pass, since all three calendars
        // are at local midnight.
        if (gCal.before(minDate) || gCal.after(maxDate)) {
            throw new InvalidGregorianDateException(gYear, gMonth, gDay);
        }

        // Days are counted between calendar dates, not local midnights, so summer time cannot
        // shorten a day. 1971-09-12 counts as Ethiopic 1964-01-01: a zero difference yields year
        // 1964, month 1, day 1.
        long diffDays = LocalDate.of(gYear, gMonth, gDay).toEpochDay() - LocalDate.of(1971, 9, 12).toEpochDay();
        // A four-year cycle is 1461 days: three 365-day years and one 366-day year. Flooring keeps
        // the remainder positive for dates before the epoch.
        long fourYearCycles = Math.floorDiv(diffDays, 1461L);
        long remainingDays = Math.floorMod(diffDays, 1461L);
        long yearInCycle = remainingDays / 365L;
        // The last day of a 1461-day cycle (day 1460) divides to 4. Clamping keeps it in year 3,
        // where 1460 - 1095 = 365 days gives month 13, day 6.
        if(yearInCycle == 4){
            yearInCycle = 3;
        }
        remainingDays = remainingDays - (365L * yearInCycle);
        // Months are a fixed 30 days, so after 12 full months only 5 or 6 days remain for month
        // 13.
        long monthIndex = remainingDays / 30L;
        long dayIndex = remainingDays - (30L * monthIndex);
        int eYear = (int) (fourYearCycles * 4 + 1964 + yearInCycle);
        int eMonth = (int) (monthIndex + 1);
        int eDay = (int) (dayIndex + 1);
        return new EthiopianDate(eYear, eMonth, eDay);
    }

    /**
     * Converts an Ethiopic date to a Gregorian date.
     *
     * @param ethYear  Ethiopic year
     * @param ethMonth Ethiopic month (1–13)
     * @param ethDay   Ethiopic day (1–30, or 1–5/6 in Pagumen)
     * @return A {@link GregorianDate} corresponding to the given Ethiopic date
     * @throws InvalidEthiopicDateException if ethYear/ethMonth/ethDay is out of supported range or invalid
     *
     */
    public static GregorianDate ethiopicToGregorian(final int ethYear, final int ethMonth, final int ethDay) {
        CalendarMath.checkArguments("toGC", "ethYear", ethYear, "ethMonth", ethMonth, "ethDay", ethDay);

        if (ethMonth < 1 || ethMonth > 13) {
            throw new InvalidEthiopicDateException(ethYear, ethMonth, ethDay);
        }

        // Check if day is valid for the month
        int maxDay = 30;
        // Pagumen, month 13, has 6 days in an Ethiopic leap year and 5 otherwise. Months 1 to 12
        // always have 30.
        if (ethMonth == 13) {
            maxDay = CalendarMath.isEthiopicLeapYear(ethYear) ? 6 : 5;
        }

        if (ethDay < 1 || ethDay > maxDay) {
            throw new InvalidEthiopicDateException(ethYear, ethMonth, ethDay);
        }


        // Gregorian date of the Ethiopic New Year
        GregorianDate newYear = CalendarMath.ethiopicNewYear(ethYear);

        // Calculate the day of the year in Gregorian calendar
        int dayOfYear = CalendarMath.gregorianToDayNumber(newYear.getYear(), newYear.getMonth(), newYear.getDay()) +
                (ethMonth - 1) * 30 + (ethDay - 1);

        int displayYear = newYear.getYear();
        // Adjust year if day number goes beyond the year boundary
        int daysInYear = CalendarMath.isGregorianLeapYear(displayYear) ? 366 : 365;
        // The offset from the new year is at most 12 * 30 + 5 = 365 days, so one wrap into the
        // next Gregorian year is enough. The length used is that of the year being left.
        if (dayOfYear > daysInYear) {
            dayOfYear -= daysInYear;
            displayYear++;
        }

        // Convert day of year back to month and day
        CalendarMath.MonthDay monthDay = CalendarMath.dayOfYearToMonthDay(displayYear, dayOfYear);
        return new GregorianDate(displayYear, monthDay.month, monthDay.day);
    }

}
