/*
 * Two final values carried by a flush event. toJson is JsonEvent's empty object.
 */
package app.analytics2;

/**
 * The event counts sent with a flush: distinct event ids seen, and whether none was dropped.
 */
public final class FlushPayload extends JsonEvent {
	public final int eventCount;
	public final boolean complete;

	public FlushPayload(final int eventCount, final boolean complete) {
		this.eventCount = eventCount;
		this.complete = complete;
	}
}
