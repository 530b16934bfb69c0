package exceptions;

/**
 * An argument outside the range a calendar method accepts.
 */
public class InvalidArgumentException extends RuntimeException {
    public InvalidArgumentException(String method, String parameter, String expected, int value) {
        super(method + ": " + parameter + " must be a " + expected + ", got " + value);
    }
}
