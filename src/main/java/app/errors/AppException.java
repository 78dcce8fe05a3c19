/*
 * Application-level exception with a message and, optionally, an underlying cause.
 */
package app.errors;

import app.common.BaseException;

public class AppException extends BaseException {
    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
