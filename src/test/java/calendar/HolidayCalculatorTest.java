/*
 * Checks the holiday calculator's output for one Ethiopian year and one Ethiopian month, and
 * checks the Ethiopic date converter in both directions. Each holiday is reduced to a "key
 * ethiopian gregorian" string, so one equality check covers the name key and both calendar dates
 * together. The converter test switches the JVM's default time zone and restores it in a finally
 * block, so later tests run under the zone they started with.
 */
package calendar;

import static org.junit.Assert.assertEquals;

import app.calendar.EthiopianDate;
import app.calendar.GregorianDate;
import app.calendar.Holiday;
import calendar.ethiopic.EthiopicConverter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class HolidayCalculatorTest {

    /**
     * Joins the key and both dates with single spaces, using each date's own text form, for
     * example "enkutatash 2017-1-1 2024-9-11".
     */
    private static String describe(Holiday h) {
        return h.getKey() + " " + h.getEthiopianDate() + " " + h.getGregorianDate();
    }

    /**
     * Keeps the calculator's order, so a list comparison also checks how the holidays are sorted.
     */
    private static List<String> describeAll(List<Holiday> holidays) {
        List<String> out = new ArrayList<>();
        for (Holiday h : holidays) out.add(describe(h));
        return out;
    }

    /** Published dates of Ethiopian year 2017 (September 2024 to September 2025). */
    @Test
    public void yearListsFixedMovableAndMuslimHolidaysOnTheirPublishedDates() {
        // Every call in this class passes null as the third argument.
        List<String> year = describeAll(HolidayCalculator.listHolidaysInYear(2017, "english", null));
        for (String expected : Arrays.asList(
                "enkutatash 2017-1-1 2024-9-11",
                "meskel 2017-1-17 2024-9-27",
                "gena 2017-4-29 2025-1-7",
                "timket 2017-5-11 2025-1-19",
                "adwa 2017-6-23 2025-3-2",
                "siklet 2017-8-10 2025-4-18",
                "fasika 2017-8-12 2025-4-20",
                "erget 2017-9-21 2025-5-29",
                "eidFitr 2017-7-21 2025-3-30",
                "eidAdha 2017-9-29 2025-6-6",
                "moulid 2017-1-5 2024-9-15",
                "moulid 2017-12-29 2025-9-4")) {
            // Counting matches, rather than using contains, also fails on duplicates. Moulid
            // appears twice in 2017 because it falls in both Meskerem and Nehasse, and each of
            // those two lines must still match exactly once.
            assertEquals(expected, 1, year.stream().filter(expected::equals).count());
        }
        // The twelve lines above are only some of the year's 24 entries; the others are checked
        // only by this total.
        assertEquals(24, year.size());
        // Depends on the list order: entry 14 must be Easter, so a change in sorting breaks this
        // check even if the dates stay right.
        assertEquals("Ethiopian Easter", HolidayCalculator.listHolidaysInYear(2017, "english", null).get(14).getName());
    }

    @Test
    public void monthListsOnlyThatMonthByDay() {
        // Only Miyazya (month 8) entries, in day order 5, 10, 12, 23, 27, whatever their holiday
        // type.
        assertEquals(Arrays.asList(
                "hosanna 2017-8-5 2025-4-13",
                "siklet 2017-8-10 2025-4-18",
                "fasika 2017-8-12 2025-4-20",
                "labour 2017-8-23 2025-5-1",
                "patriots 2017-8-27 2025-5-5"),
                describeAll(HolidayCalculator.listHolidaysInMonth(2017, 8, "english", null)));
    }

    @Test
    public void conversionHoldsInSummerTimeAndBefore1971() {
        // Berlin observes summer time, so a conversion that goes through local wall-clock time
        // could shift by an hour in July. Restoring the saved zone in finally keeps other tests
        // independent of this one.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals(new EthiopianDate(2016, 10, 24), EthiopicConverter.gregorianToEthiopic(2024, 7, 1));
            assertEquals(new EthiopianDate(2016, 1, 1), EthiopicConverter.gregorianToEthiopic(2023, 9, 12));
            assertEquals(new GregorianDate(2024, 7, 1), EthiopicConverter.ethiopicToGregorian(2016, 10, 24));
            // Pagume 6 exists only in a leap year, and 1963 is one, so this checks the thirteenth
            // month's sixth day.
            assertEquals(new EthiopianDate(1963, 13, 6), EthiopicConverter.gregorianToEthiopic(1971, 9, 11));
            // The 1960 dates lie before the 1970 epoch, so the round trip is checked on both sides
            // of it.
            assertEquals(new EthiopianDate(1952, 4, 22), EthiopicConverter.gregorianToEthiopic(1960, 1, 1));
            assertEquals(new GregorianDate(1960, 1, 1), EthiopicConverter.ethiopicToGregorian(1952, 4, 22));
            // Eid al-Fitr must be the first Miyazya 2016 entry; a day-ordered list puts its day 2
            // ahead of the later feasts.
            assertEquals("eidFitr 2016-8-2 2024-4-10",
                    describe(HolidayCalculator.listHolidaysInMonth(2016, 8, "english", null).get(0)));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
