/*
 * Base of the bus events. Subclasses fix the type through getEventType, and the data stays in the
 * final params.
 */
package app.analytics2;

/**
 * An event of one {@link FrameType} with its data.
 */
public abstract class FrameEvent {
	public final EventParams params;

	protected FrameEvent(final EventParams params) {
		this.params = params;
	}

	public abstract FrameType getEventType();
}
