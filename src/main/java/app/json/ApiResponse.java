/*
 * Wraps the ErrorWithReason of a server call and judges success by its code alone.
 */
package app.json;

import com.jalberix.ordermanagement.transport.response.ErrorWithReason;

/**
 * The result of a server call: error code 0 is success, any other code is the server's error or
 * the client's own (-1 no connection, -2 input/output, -3 unreadable reply).
 */
public class ApiResponse {
    public ErrorWithReason error;

    public ApiResponse() {
        this(0);
    }

    public ApiResponse(int errorCode) {
        this(new ErrorWithReason(errorCode));
    }

    public ApiResponse(ErrorWithReason error) {
        this.error = error;
    }

    public boolean isSuccess() {
        // error is a public field that can be reassigned. It must not be null here, or reading
        // code throws a NullPointerException.
        return error.code == 0;
    }

    public boolean isSuccessful() {
        // Gives the same answer as isSuccess under a second name.
        return isSuccess();
    }

    public int getErrorCode() {
        return error.code;
    }
}
