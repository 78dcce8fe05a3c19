/*
 * Static helper that wraps errorId, message, throwable and params into one analytics error event
 * on the shared EventBus; the private constructor prevents instances.
 */
package app.reporting;

import app.analytics2.AnalyticsErrorData;
import app.analytics2.AnalyticsErrorEvent;
import app.analytics2.EventBus;

import java.util.Map;

public final class ErrorReporter {
	/**
	 * Posts the error as an analytics error event, on the caller's thread.
	 */
	public static void report(final String errorId, final String message, final Throwable throwable, final Map<String, String> params) {
		EventBus.getInstance().post(new AnalyticsErrorEvent(new AnalyticsErrorData(errorId, message, throwable, params)));
	}

	private ErrorReporter() {
	}
}
