/*
 * Computes per-year lunar values for the Ethiopian calendar and uses them to place movable
 * holidays. computeYearInfo derives a paschal moon date from the year, then adds that date's
 * mapped weekday number as days to reach a Nineveh date. getMovableHolidayDate takes the
 * per-holiday day offset from a shared table and adds it to that Nineveh date.
 */
package calendar;

import app.calendar.EthiopianDate;
import calendarutil.CalendarMath;
import calendarutil.MovableHolidayResolver;
import exceptions.UnknownHolidayException;

public abstract class EthiopianCalendar {
    /**
     * Immutable bundle of the intermediate values from computeYearInfo: fourYearCycle holds y,
     * metonicIndex holds y2, goldenNumber holds h, lunarOffset holds l and paschalMoonDay holds m.
     */
    public static class EthiopianYearData {
        public final int adjustedYear;
        public final int fourYearCycle;
        public final int metonicIndex;
        public final int goldenNumber;
        public final int lunarOffset;
        public final int paschalMoonDay;
        public final EthiopianDate paschalMoonDate;
        public final String paschalMoonWeekday;
        public final int ninevehDay;
        public final EthiopianDate ninevehDate;

        public EthiopianYearData(int adjustedYear, int fourYearCycle, int metonicIndex,
                          int goldenNumber, int lunarOffset, int paschalMoonDay,
                          EthiopianDate paschalMoonDate, String paschalMoonWeekday, int ninevehDay,
                          EthiopianDate ninevehDate) {
            this.adjustedYear = adjustedYear;
            this.fourYearCycle = fourYearCycle;
            this.metonicIndex = metonicIndex;
            this.goldenNumber = goldenNumber;
            this.lunarOffset = lunarOffset;
            this.paschalMoonDay = paschalMoonDay;
            this.paschalMoonDate = paschalMoonDate;
            this.paschalMoonWeekday = paschalMoonWeekday;
            this.ninevehDay = ninevehDay;
            this.ninevehDate = ninevehDate;
        }
    }

    /**
     * Derives the year's values from ethYear + 5500. For ethYear 2016: adjusted 7516, y 1879, y2
     * 11, h 10, l 20, m 10, so the paschal moon date is month 2 day 10.
     */
    public static EthiopianYearData computeYearInfo(int ethYear) {
        int adjustedYear = ethYear + 5500;
        int y = adjustedYear / 4;
        int y2 = adjustedYear % 19;
        // Maps remainder 0 to 18 and every other remainder r to r - 1, so h stays in 0..18.
        int h = y2 == 0 ? 18 : y2 - 1;
        int l = (11 * h) % 30; // Lunar offset
        int m = (19 * h) % 30;
        // A zero remainder becomes day 30, keeping the day within 1..30.
        if (m == 0) m = 30;
        // Days above 14 fall in month 1 and the rest in month 2; the same split picks base month 5
        // or 6 for the Nineveh date below.
        int mon = m > 14 ? 1 : 2;
        EthiopianDate paschalMoonDate = new EthiopianDate(ethYear, mon, m);
        int paschalMoonWeekdayIndex = CalendarMath.getWeekdayIndex(paschalMoonDate);
        String paschalMoonWeekday = app.calendar.EthiopianCalendar.weekdayNamesEnglish[paschalMoonWeekdayIndex];
        int paschalMoonWeekdayNumber = app.calendar.EthiopianCalendar.weekdayNumbers.get(paschalMoonWeekday);
        // The weekday's mapped number is added as a count of days, and a sum over 30 wraps into
        // the next month: m 28 plus 5 gives 33, so day (33 - 1) % 30 + 1 = 3 in month 5 + 1 = 6.
        int tempDay = m + paschalMoonWeekdayNumber;
        int ninevehDay = tempDay > 30 ? (tempDay - 1) % 30 + 1 : tempDay;
        int baseMonth = m > 14 ? 5 : 6;
        int ninevehMonth = tempDay > 30 ? baseMonth + 1 : baseMonth;
        EthiopianDate ninevehDate = new EthiopianDate(ethYear, ninevehMonth, ninevehDay);

        return new EthiopianYearData(adjustedYear, y, y2, h, l, m, paschalMoonDate, paschalMoonWeekday, ninevehDay, ninevehDate);
    }

    public static EthiopianDate getMovableHolidayDate(String holiday, int ethYear) {
        CalendarMath.validateIntegers("getMovableHoliday", "ethiopianYear", ethYear);
        Integer offset = app.calendar.EthiopianCalendar.movableOffsets.get(holiday);
        if (offset == null) {
            throw new UnknownHolidayException(holiday);
        }

        EthiopianYearData data = computeYearInfo(ethYear);
        return MovableHolidayResolver.addDays(data.ninevehDate, offset);
    }
}
