/*
 * Wraps event parameters as a frame event whose type is the error-count frame.
 */
package app.analytics2;

public final class ErrorCountEvent extends FrameEvent {
	public ErrorCountEvent(final EventParams params) {
		super(params);
	}

	@Override
	public final FrameType getEventType() {
		return FrameType.NUM_ERRORS;
	}
}
