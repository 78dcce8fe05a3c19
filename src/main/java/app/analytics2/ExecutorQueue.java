package app.analytics2;

import java.util.Timer;
import java.util.concurrent.Executor;

/**
 * A queue that hands its tasks to the given {@link Executor}.
 */
public final class ExecutorQueue extends ExecutorQueueBase {

	/**
	 * A daemon timer shared by all queues, so it never keeps the process alive.
	 */
	private static Timer globalTimer = new Timer("ExecutorQueue Global Timer", true);

	Executor executor;
	/**
	 * Creates a new {@link ExecutorQueue}.
	 * 
	 * @param executor
	 *            {@link Executor} to use for this queue.
	 * @param threadName
	 *            Name of this queue.
	 */
	public ExecutorQueue(final Executor executor, final String threadName) {
		super(threadName, null);
		this.executor = executor;
	}

	@Override
	protected final synchronized boolean runTask(final Task task) {
		try {
			if (task.isImmediate()) {
				task.run();
			} else {
				executor.execute(task);
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}
}
