/*
 * Base of named task queues, each optionally placed under a parent queue. post hands every task to
 * the subclass's runTask.
 */
package app.analytics2;

/**
 * A named queue of tasks; each subclass decides where its tasks run.
 */
public abstract class ExecutorQueueBase {
	protected final String name;
	/**
	 * The queue this one was made under; null for a top-level queue.
	 */
	protected final ExecutorQueueBase parent;

	protected ExecutorQueueBase(final String name, final ExecutorQueueBase parent) {
		this.name = name;
		this.parent = parent;
	}

	/**
	 * Hands the task to this queue; false when it could not be handed over.
	 */
	public boolean post(final Task task) {
		// isImmediate is not consulted here. runTask receives every task and decides what false
		// means.
		return runTask(task);
	}

	protected abstract boolean runTask(final Task task);
}
