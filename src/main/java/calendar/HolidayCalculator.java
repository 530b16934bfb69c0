/*
 * Builds Holiday records for an Ethiopian year or month from three sources: a fixed month-and-day
 * table, movable feasts placed through EthiopianCalendar's Nineveh-based offsets, and three
 * Hijri-dated festivals found by converting Hijri dates to Gregorian and then to Ethiopian dates.
 * getHoliday resolves one key. The list methods call it for each key, then add every Hijri
 * festival occurrence in the year, because such a festival can fall twice in one Ethiopian year.
 * Names, descriptions and kinds come from static maps on app.calendar.EthiopianCalendar, and a
 * null language falls back to amharic.
 */
package calendar;

import app.calendar.EthiopianDate;
import app.calendar.GregorianDate;
import app.calendar.Holiday;
import app.calendar.HolidayDetails;
import calendarutil.CalendarMath;
import calendar.ethiopic.EthiopicConverter;
import exceptions.InvalidArgumentException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class HolidayCalculator {
    /**
     * Pairs the Gregorian and Ethiopian forms of one festival date found by collectOccurrences.
     */
    public static class HolidayOccurrence {
        public final GregorianDate gregorianDate;
        public final EthiopianDate ethiopianDate;

        public HolidayOccurrence(GregorianDate gDate, EthiopianDate eDate) {
            this.gregorianDate = gDate;
            this.ethiopianDate = eDate;
        }
    }

    /**
     * Appends one movable Holiday per occurrence with no duplicate check; holidayKey must have an
     * entry in holidayDetails, because details is used without a null check.
     */
    public static void addHolidays(List<Holiday> holidays, String holidayKey,
                                           List<HolidayOccurrence> occurrences, String language) {
        for (HolidayOccurrence occurrence : occurrences) {
            HolidayDetails details = app.calendar.EthiopianCalendar.holidayDetails.get(holidayKey);

            holidays.add(new Holiday(
                    holidayKey,
                    app.calendar.EthiopianCalendar.holidayKinds.get(holidayKey),
                    true,
                    details.getName(language),
                    details.getDescription(language),
                    occurrence.ethiopianDate,
                    occurrence.gregorianDate
            ));
        }
    }

    /**
     * Like addHolidays, but keeps only occurrences whose Ethiopian month equals ethMonth.
     */
    public static void addHolidaysForMonth(List<Holiday> holidays, String holidayKey,
                                                   List<HolidayOccurrence> occurrences, int ethMonth, String language) {
        for (HolidayOccurrence occurrence : occurrences) {
            if (occurrence.ethiopianDate.getMonth() == ethMonth) {
                HolidayDetails details = app.calendar.EthiopianCalendar.holidayDetails.get(holidayKey);
                Holiday holiday = new Holiday(
                        holidayKey,
                        app.calendar.EthiopianCalendar.holidayKinds.get(holidayKey),
                        true,
                        details.getName(language),
                        details.getDescription(language),
                        occurrence.ethiopianDate,
                        occurrence.gregorianDate
                );

                // Skips the occurrence if any holiday already in the list, under any key, has the
                // same Ethiopian date; this keeps a festival already returned by getHoliday from
                // being added again.
                if (holidays.stream().noneMatch(h -> h.getEthiopianDate().equals(holiday.getEthiopianDate()))) {
                    holidays.add(holiday);
                }
            }
        }
    }

    /**
     * Tries two consecutive Hijri years, starting at the one containing January 1 of the given
     * Gregorian year, and converts the Hijri month and day in each. A result is appended only when
     * it lands in that same Gregorian year and in Ethiopian year yearToMatch.
     */
    public static void collectOccurrences(List<HolidayOccurrence> occurrences, int ethYear,
                                                  int hijriMonth, int hijriDay, int yearToMatch) {
        int[] hijriYears = new int[2];
        Calendar calendar = Calendar.getInstance();
        // ethYear is used here as a Gregorian year number; month 0 is January in Calendar.
        calendar.set(ethYear, 0, 1);
        Date currentDate = new Date(calendar.getTimeInMillis());
        int baseHijriYear = EthiopicConverter.getHijriYear(currentDate);

        hijriYears[0] = baseHijriYear;
        // The Gregorian year begins in baseHijriYear and runs on into the next Hijri year, so the
        // requested Hijri date from either year may fall inside it.
        hijriYears[1] = baseHijriYear + 1;

        for (int hYear : hijriYears) {
            Date gregorianDate = EthiopicConverter.hijriToDate(hYear, hijriMonth, hijriDay, ethYear);
            // A null conversion result adds nothing.
            if (gregorianDate != null) {
                calendar.setTime(gregorianDate);
                int gYear = calendar.get(Calendar.YEAR);

                // Rejects dates outside the Gregorian year being scanned; when the Ethiopian year
                // spans two Gregorian years, the other call from findFestivalDates covers the
                // remainder.
                if (gYear == ethYear) {
                    EthiopianDate ethDate = EthiopicConverter.toEthiopicDate(gregorianDate);

                    if (ethDate.getYear() == yearToMatch) {
                        GregorianDate gDate = new GregorianDate(
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DAY_OF_MONTH)
                        );

                        occurrences.add(new HolidayOccurrence(gDate, ethDate));
                    }
                }
            }
        }
    }

    /**
     * Scans each Gregorian year touched by the Ethiopian year and returns the festival dates in
     * the order found, at most one per Ethiopian date.
     */
    public static List<HolidayOccurrence> findFestivalDates(int yearToMatch, int hijriMonth, int hijriDay) {
        GregorianDate startDate = EthiopicConverter.ethiopicToGregorian(yearToMatch, 1, 1);
        // Month 13 day 5 serves as the end of the Ethiopian year; when its Gregorian year differs
        // from that of month 1 day 1, both Gregorian years are scanned.
        GregorianDate endDate = EthiopicConverter.ethiopicToGregorian(yearToMatch, 13, 5);
        int startYear = startDate.getYear();
        int endYear = endDate.getYear();

        List<HolidayOccurrence> occurrences = new ArrayList<>();
        collectOccurrences(occurrences, startYear, hijriMonth, hijriDay, yearToMatch);

        if (startYear != endYear) {
            collectOccurrences(occurrences, endYear, hijriMonth, hijriDay, yearToMatch);
        }

        // The filter keeps the first occurrence for each Ethiopian date string; it mutates the
        // captured seen set, so the stream must stay sequential.
        Set<String> seen = new HashSet<>();

        return occurrences.stream()
                .filter(occurrence -> {
                    String key = occurrence.ethiopianDate.toString();
                    if (seen.contains(key)) {
                        return false;
                    } else {
                        seen.add(key);
                        return true;
                    }
                })
                .collect(Collectors.toList());
    }

    /**
     * Resolves a key in a fixed order: fixed table, then movable-feast table, then the three Hijri
     * festivals. Returns null when the key has no details or no date is found in the year.
     */
    public static Holiday getHoliday(String holidayKey, int ethYear, String language) {
        CalendarMath.validateIntegers("getHoliday", "ethYear", ethYear);

        if (language == null) {
            language = "amharic";
        }

        HolidayDetails details = app.calendar.EthiopianCalendar.holidayDetails.get(holidayKey);
        if (details == null) {
            return null;
        }

        String name = details.getName(language);
        String description = details.getDescription(language);
        // A fixed holiday uses the same month and day every year and is flagged non-movable; its
        // kinds come from the fixed entry, not from holidayKinds.
        app.calendar.EthiopianCalendar.FixedHoliday fixedHoliday = app.calendar.EthiopianCalendar.fixedHolidays.get(holidayKey);

        if (fixedHoliday != null) {
            EthiopianDate eDate = new EthiopianDate(ethYear, fixedHoliday.month, fixedHoliday.day);
            GregorianDate gDate = EthiopicConverter.ethiopicToGregorian(ethYear, fixedHoliday.month, fixedHoliday.day);
            return new Holiday(holidayKey, fixedHoliday.kinds, false, name, description, eDate, gDate);
        }

        // The mapped value is the key looked up in movableOffsets by getMovableHolidayDate, which
        // throws UnknownHolidayException when that key has no offset.
        String movableKey = app.calendar.EthiopianCalendar.movableFeastKeys.get(holidayKey);
        if (movableKey != null) {
            EthiopianDate eDate = EthiopianCalendar.getMovableHolidayDate(movableKey, ethYear);
            GregorianDate gDate = EthiopicConverter.ethiopicToGregorian(eDate.getYear(), eDate.getMonth(), eDate.getDay());
            return new Holiday(holidayKey, app.calendar.EthiopianCalendar.holidayKinds.get(holidayKey),
                    true, name, description, eDate, gDate);
        }

        HolidayOccurrence foundOccurrence = null;
        // Only the first occurrence is returned here; when a festival falls twice in the year,
        // listHolidaysInYear adds both.
        if ("eidFitr".equals(holidayKey)) {
            List<HolidayOccurrence> occurrences = findFestivalDates(ethYear, 10, 1);
            if (!occurrences.isEmpty()) {
                foundOccurrence = occurrences.get(0);
            }
        } else if ("eidAdha".equals(holidayKey)) {
            List<HolidayOccurrence> occurrences = findFestivalDates(ethYear, 12, 10);
            if (!occurrences.isEmpty()) {
                foundOccurrence = occurrences.get(0);
            }
        } else if ("moulid".equals(holidayKey)) {
            List<HolidayOccurrence> occurrences = findFestivalDates(ethYear, 3, 12);
            if (!occurrences.isEmpty()) {
                foundOccurrence = occurrences.get(0);
            }
        }

        if (foundOccurrence != null) {
            return new Holiday(holidayKey, app.calendar.EthiopianCalendar.holidayKinds.get(holidayKey),
                    true, name, description, foundOccurrence.ethiopianDate, foundOccurrence.gregorianDate);
        }

        return null;
    }

    /**
     * Collects fixed and movable holidays through getHoliday, adds every occurrence of the three
     * Hijri festivals, filters by kinds, and sorts by Ethiopian month and then day.
     */
    public static List<Holiday> listHolidaysInYear(int ethYear, String language, List<?> kinds) {
        CalendarMath.validateIntegers("getHolidaysForYear", "ethYear", ethYear);

        if (language == null) {
            language = "amharic";
        }

        List<Holiday> holidays = new ArrayList<>();
        Set<String> allKeys = new HashSet<>();

        allKeys.addAll(app.calendar.EthiopianCalendar.fixedHolidays.keySet());
        allKeys.addAll(app.calendar.EthiopianCalendar.movableFeastKeys.keySet());

        // Iterates the union of the fixed and movable key sets, so a key in both tables is
        // resolved once, and getHoliday then takes the fixed entry.
        for (String key : allKeys) {
            Holiday holiday = getHoliday(key, ethYear, language);
            if (holiday != null) {
                holidays.add(holiday);
            }
        }

        List<HolidayOccurrence> moulidOccurrences = findFestivalDates(ethYear, 3, 12);
        // Each occurrence becomes a separate Holiday, so a festival that falls twice in the year
        // appears twice.
        addHolidays(holidays, "moulid", moulidOccurrences, language);

        List<HolidayOccurrence> eidFitrOccurrences = findFestivalDates(ethYear, 10, 1);
        addHolidays(holidays, "eidFitr", eidFitrOccurrences, language);

        List<HolidayOccurrence> eidAdhaOccurrences = findFestivalDates(ethYear, 12, 10);
        addHolidays(holidays, "eidAdha", eidAdhaOccurrences, language);

        // A null or empty kinds list disables filtering; otherwise a holiday is kept when any of
        // its kinds is contained in the list.
        if (kinds != null && !kinds.isEmpty()) {
            holidays = holidays.stream()
                    .filter(holiday -> holiday.getKinds().stream().anyMatch(kinds::contains))
                    .collect(Collectors.toList());
        }

        // List.sort is stable, so holidays on the same month and day keep the order in which they
        // were added.
        holidays.sort(Comparator.comparingInt((Holiday h) -> h.getEthiopianDate().getMonth())
                .thenComparingInt(h -> h.getEthiopianDate().getDay()));

        return holidays;
    }

    /**
     * Follows the flow of listHolidaysInYear but for one month. Because it walks every key in
     * holidayDetails, Hijri festivals are first resolved by getHoliday and then topped up by
     * addHolidaysForMonth.
     */
    public static List<Holiday> listHolidaysInMonth(int ethYear, int ethMonth, String language, List<?> kinds) {
        CalendarMath.validateIntegers("getHolidaysInMonth", "ethYear", ethYear, "ethMonth", ethMonth);

        // The Ethiopian year has 13 months, so only 1..13 is accepted.
        if (ethMonth < 1 || ethMonth > 13) {
            throw new InvalidArgumentException("getHolidaysInMonth", "ethMonth", "number between 1 and 13", ethMonth);
        }

        if (language == null) {
            language = "amharic";
        }

        List<Holiday> holidays = new ArrayList<>();

        for (String key : app.calendar.EthiopianCalendar.holidayDetails.keySet()) {
            Holiday holiday = getHoliday(key, ethYear, language);

            if (holiday != null && holiday.getEthiopianDate().getMonth() == ethMonth) {
                holidays.add(holiday);
            }
        }

        List<HolidayOccurrence> moulidOccurrences = findFestivalDates(ethYear, 3, 12);
        List<HolidayOccurrence> eidFitrOccurrences = findFestivalDates(ethYear, 10, 1);
        List<HolidayOccurrence> eidAdhaOccurrences = findFestivalDates(ethYear, 12, 10);

        addHolidaysForMonth(holidays, "moulid", moulidOccurrences, ethMonth, language);
        addHolidaysForMonth(holidays, "eidFitr", eidFitrOccurrences, ethMonth, language);
        addHolidaysForMonth(holidays, "eidAdha", eidAdhaOccurrences, ethMonth, language);

        if (kinds != null && !kinds.isEmpty()) {
            holidays = holidays.stream()
                    .filter(holiday -> holiday.getKinds().stream().anyMatch(kinds::contains))
                    .collect(Collectors.toList());
        }

        // Every entry is already in ethMonth, so the day alone orders them.
        holidays.sort(Comparator.comparingInt(h -> h.getEthiopianDate().getDay()));

        return holidays;
    }
}
