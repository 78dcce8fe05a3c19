/*
 * Wraps error data in a bus event whose type is always ANALYTICS_ERROR.
 */
package app.analytics2;

public final class AnalyticsErrorEvent extends FrameEvent {
	public AnalyticsErrorEvent(final EventParams params) {
		super(params);
	}

	@Override
	public final FrameType getEventType() {
		return FrameType.ANALYTICS_ERROR;
	}
}
