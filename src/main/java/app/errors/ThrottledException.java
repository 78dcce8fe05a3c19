/*
 * AppException holding a retry delay; the one-argument constructor supplies a default message.
 */
package app.errors;

public class ThrottledException extends AppException {

    private final long retryDelay;

    public ThrottledException(long retryDelay) {
        this("Fetch was throttled.", retryDelay);
    }

    public ThrottledException(String message, long retryDelay) {
        super(message);
        this.retryDelay = retryDelay;
    }

}
