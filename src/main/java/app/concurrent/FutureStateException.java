/*
 * An IllegalStateException that carries only a message.
 */
package app.concurrent;

public class FutureStateException extends IllegalStateException {

    public FutureStateException(String message) {
        super(message);
    }

}
