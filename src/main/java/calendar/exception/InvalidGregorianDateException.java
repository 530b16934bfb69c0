package calendar.exception;

/**
 * A Gregorian year, month and day that name no day, or one outside the supported range.
 */
public class InvalidGregorianDateException extends RuntimeException {
    public InvalidGregorianDateException(int year, int month, int day) {
        super("Invalid or unsupported Gregorian date: " + year + "-" + month + "-" + day);
    }
}
