/*
 * Holds one analytics event: its name, numeric id, custom or standard kind, and its priority and
 * disabled flags, all fixed at construction. It does not override JsonEvent's toJson, so it writes
 * an empty JSON object.
 */
package app.analytics2;

/**
 * The data of an analytics event frame.
 */
public final class AnalyticsEventData extends JsonEvent {
	/**
	 * Custom events are the app's own, named ones; standard events are the SDK's.
	 */
	public enum EventType {
		CUSTOM,
		STANDARD
	}

	public final String eventName;
	public final int eventId;
	public final EventType type;
	public final boolean priority;
	public final boolean disabled;

	public AnalyticsEventData(final String eventName, final int eventId, final EventType type, final boolean priority, final boolean disabled) {
		this.eventName = eventName;
		this.eventId = eventId;
		this.type = type;
		this.priority = priority;
		this.disabled = disabled;
	}
}
