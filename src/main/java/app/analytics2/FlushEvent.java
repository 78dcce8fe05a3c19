/*
 * Wraps flush data in a bus event whose type is EVENT_COUNTS, not FLUSH_FRAME.
 */
package app.analytics2;

public final class FlushEvent extends FrameEvent {
	public FlushEvent(final EventParams params) {
		super(params);
	}

	@Override
	public final FrameType getEventType() {
		return FrameType.EVENT_COUNTS;
	}
}
