package calendar.exception;

/**
 * An Ethiopian year, month and day that name no day.
 */
public class InvalidEthiopicDateException extends RuntimeException {
    public InvalidEthiopicDateException(int year, int month, int day) {
        super("Invalid Ethiopian date: " + year + "-" + month + "-" + day);
    }
}
