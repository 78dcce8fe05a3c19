/*
 * AppException subtype with the same two constructors and no extra state.
 */
package app.errors;

public class ServiceException extends AppException {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

}
