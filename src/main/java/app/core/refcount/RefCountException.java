/*
 * Builds illegal reference count messages from a count alone or from a count and a signed change.
 */
package app.core.refcount;

/**
 * Exception signalling an illegal reference count.
 */
public class RefCountException extends IllegalStateException {

    public RefCountException(int refCnt) {
        this("refCnt: " + refCnt);
    }

    public RefCountException(int refCnt, int increment) {
        // A non-positive change prints as a decrement of its negation: count 1 with change -2
        // gives "refCnt: 1, decrement: 2".
        this("refCnt: " + refCnt + ", " + (increment > 0 ? "increment: " + increment : "decrement: " + -increment));
    }

    public RefCountException(String message) {
        super(message);
    }
}
