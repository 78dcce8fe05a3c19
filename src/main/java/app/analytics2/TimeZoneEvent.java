/*
 * Wraps time zone data in a bus event whose type is always TIMEZONE.
 */
package app.analytics2;

public final class TimeZoneEvent extends FrameEvent {
	public TimeZoneEvent(final EventParams params) {
		super(params);
	}

	@Override
	public final FrameType getEventType() {
		return FrameType.TIMEZONE;
	}
}
