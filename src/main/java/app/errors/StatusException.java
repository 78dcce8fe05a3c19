/*
 * AppException that also records an integer code, fixed at construction and read through getCode.
 */
package app.errors;

public class StatusException extends AppException {

    private final int code;

    public StatusException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public StatusException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
