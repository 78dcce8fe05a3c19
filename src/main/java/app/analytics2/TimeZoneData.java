/*
 * Holds a time zone string as event data. Its toJson is JsonEvent's empty object.
 */
package app.analytics2;

public final class TimeZoneData extends JsonEvent {
	public final String timeZone;

	public TimeZoneData(final String timeZone) {
		this.timeZone = timeZone;
	}
}
