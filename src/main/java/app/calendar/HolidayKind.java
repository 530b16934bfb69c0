package app.calendar;

/**
 * The tags a holiday carries; one holiday may have several.
 */
public enum HolidayKind {
    PUBLIC, CULTURAL, RELIGIOUS, CHRISTIAN, STATE, MUSLIM
}
