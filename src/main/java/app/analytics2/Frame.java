/*
 * Immutable pairing of a FrameType with its EventParams, as handed to FrameFilter.onFrame. Neither
 * value is checked for null.
 */
package app.analytics2;

/**
 * A frame passed through the {@link FrameFilter}s: its type and the event data it carries.
 */
public final class Frame {
	private final FrameType type;
	private final EventParams event;

	public Frame(final FrameType type, final EventParams event) {
		this.type = type;
		this.event = event;
	}

	public FrameType getType() {
		return type;
	}

	public EventParams getEvent() {
		return event;
	}
}
