/*
 * Base of queued work. Subclasses supply run, and isImmediate returns false unless they override
 * it.
 */
package app.analytics2;

/**
 * A task for an {@link ExecutorQueueBase}.
 */
public abstract class Task implements Runnable {
	/**
	 * True when the task runs at once on the thread that hands it over, instead of through
	 * the queue.
	 */
	public boolean isImmediate() {
		return false;
	}
}
