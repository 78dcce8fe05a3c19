/*
 * Treats each incoming object as a time zone string, wraps it in a time zone event, posts it to
 * the event bus, and logs it.
 */
package app.analytics2;

import android.util.Log;

public final class TimeZoneChangeHandler implements EventHandler {
	@Override
	public final void onEvent(final Object object) {
		String timeZone = (String) object;
		TimeZoneData timeZoneData = new TimeZoneData(timeZone);
		TimeZoneEvent timeZoneEvent = new TimeZoneEvent(timeZoneData);

		EventBus.getInstance().post(timeZoneEvent);

		Logger.log(Log.INFO, "TimeZoneObserver", "TimeZoneProvider" + timeZone);
	}

	TimeZoneChangeHandler() {
	}
}
