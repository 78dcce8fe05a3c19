/*
 * Holds one analytics error: its id, message, throwable and string params, kept as given, with the
 * map not copied. toJson is JsonEvent's, so it writes an empty object.
 */
package app.analytics2;

import java.util.Map;

/**
 * The data of an analytics error frame.
 */
public final class AnalyticsErrorData extends JsonEvent {
	public final String errorId;
	public final String message;
	public final Throwable throwable;
	public final Map<String, String> params;

	public AnalyticsErrorData(final String errorId, final String message, final Throwable throwable, final Map<String, String> params) {
		this.errorId = errorId;
		this.message = message;
		this.throwable = throwable;
		this.params = params;
	}
}
