/*
 * Checked exception base whose two constructors pass the message, and the cause where given, to
 * Exception unchanged.
 */
package app.common;

/**
 * Base of the app's checked exceptions: a message and, where there is one, its cause.
 */
public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
