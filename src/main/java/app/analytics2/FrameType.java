/*
 * One shared list of types, used for both an event's getEventType and a Frame's type.
 */
package app.analytics2;

/**
 * The kinds of frames and events.
 */
public enum FrameType {
	APP_INFO,
	TIMEZONE,
	NUM_ERRORS,
	EVENT_COUNTS,
	FLUSH_FRAME,
	ANALYTICS_EVENT,
	ANALYTICS_ERROR
}
