package exceptions;

/**
 * A holiday key that the calendar data does not know.
 */
public class UnknownHolidayException extends RuntimeException {
    public UnknownHolidayException(String key) {
        super("Unknown holiday: " + key);
    }
}
