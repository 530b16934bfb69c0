package com.evlerex.cal.helpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.chrono.ChronoLocalDate;
import java.time.chrono.Chronology;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;

public abstract class ChronoDateUtils {

	/**
	 * The day is taken in the device's default time zone, so the same instant can map to different
	 * days on different devices.
	 */
	public static ChronoLocalDate toChronoDate(Date date, Chronology chronology) {
		// Convert java.util.Date to LocalDate (ISO)
		LocalDate localDate = date.toInstant()
				.atZone(ZoneId.systemDefault())
				.toLocalDate();

		// If the target is ISO, return immediately
		if (chronology.equals(IsoChronology.INSTANCE)) {
			return localDate;
		}

		// Otherwise, convert it to the requested calendar
		return chronology.date(localDate);
	}

	/**
	 * A null format means yyyy-MM-dd. The text is always parsed as an ISO date and only then
	 * converted, so it must not be written in the target calendar. Text that does not match throws
	 * DateTimeParseException.
	 */
	public static ChronoLocalDate parseDate(String dateStr, String format, Chronology chronology) {
		LocalDate localDate;

		if (format == null) {
			localDate = LocalDate.parse(dateStr, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
		} else {
			localDate = LocalDate.parse(dateStr, DateTimeFormatter.ofPattern(format));
		}

		// If ISO and no conversion is needed, return it as is
		if (chronology.equals(IsoChronology.INSTANCE)) {
			return localDate;
		}

		// Convert to the selected calendar
		return chronology.date(localDate);
	}

	/**
	 * startDay uses ChronoField.DAY_OF_WEEK numbering, 1 to 7. The grid is padded with days from
	 * the neighbouring months so that it starts on startDay and ends on the day before it.
	 */
	public static ArrayList buildMonthGrid(int month, int year, int startDay, Chronology chronology) {
		ArrayList result = new ArrayList<>();
		ChronoLocalDate firstLocalDate = chronology.date(year, month, 1);

		// Adding one month and subtracting one day gives the last day for any month length the
		// chronology has.
		ChronoLocalDate lastLocalDate = firstLocalDate.plus(1, ChronoUnit.MONTHS).minus(1, ChronoUnit.DAYS);
		int firstDayOfWeekOfMonth = firstLocalDate.get(ChronoField.DAY_OF_WEEK);
		// Determine the first day of the week based on the user preference
		if (firstDayOfWeekOfMonth < startDay) {
			firstDayOfWeekOfMonth = firstDayOfWeekOfMonth + 7;
		}

		int daysToAdd = firstDayOfWeekOfMonth;
		// If we have reached the first day and want the previous month, we stop
		while (daysToAdd > 0) {
			// For a first day on Wednesday (3) with startDay 1, this adds the two days before it,
			// Monday and Tuesday. The loop stops at an offset of 0, which is the first itself.
			ChronoLocalDate prev = firstLocalDate.minus(daysToAdd - startDay, ChronoUnit.DAYS);
			if (prev.isBefore(firstLocalDate)) {
				result.add(prev);
			} else {
				break;
			}
			daysToAdd--;
		}
		int daysInMonth = lastLocalDate.get(ChronoField.DAY_OF_MONTH);
		for (int i = 0; i < daysInMonth; i++) {
			result.add(firstLocalDate.plus(i, ChronoUnit.DAYS));
		}
		// Determine the last day of the week based on the user preference
		int lastDay = startDay - 1;
		if (lastDay == 0) {
			lastDay = 7;
		}

		// If we have reached the last day and want the next month, we stop
		int lastDayOfWeekOfMonth = lastLocalDate.get(ChronoField.DAY_OF_WEEK);
		// Nothing is appended when the month already ends on lastDay. Otherwise at most six days
		// are added.
		if (lastDayOfWeekOfMonth != lastDay) {
			daysToAdd = 1;
			while (true) {
				ChronoLocalDate next = lastLocalDate.plus(daysToAdd, ChronoUnit.DAYS);
				result.add(next);
				daysToAdd++;
				lastDayOfWeekOfMonth = next.get(ChronoField.DAY_OF_WEEK);

				if (lastDayOfWeekOfMonth == lastDay) {
					break;
				}
			}
		}
		return result;
	}
}
