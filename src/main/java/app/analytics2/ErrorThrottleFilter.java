/*
 * Throttles analytics error frames past a fixed count; a flush frame is kept and paired with an
 * error-count event holding the running count, and reset zeroes it.
 */
package app.analytics2;

public final class ErrorThrottleFilter implements FrameFilter {
	/**
	 * Maximum number of error reports.
	 */
	private static final int MAX_ERRORS = 50;

	private int errorCount = 0;

	@Override
	public final void reset() {
		errorCount = 0;
	}

	@Override
	public final Result onFrame(final Frame frame) {
		// Send error count alongside triggered flush
		if (frame.getType().equals(FrameType.FLUSH_FRAME)) {
			return new Result(DropPolicy.DO_NOT_DROP, new ErrorCountEvent(new ErrorCountPayload(errorCount)));
		}

		if (!frame.getType().equals(FrameType.ANALYTICS_ERROR)) {
			return KEEP;
		}

		AnalyticsErrorData errorData = (AnalyticsErrorData) frame.getEvent();

		// Always report uncaught exceptions
		if (ErrorIds.UNCAUGHT_EXCEPTION_ID.id.equals(errorData.errorId)) {
			return KEEP;
		} else if (errorCount++ >= MAX_ERRORS) {
			return THROTTLED;
		}

		return KEEP;
	}
}
