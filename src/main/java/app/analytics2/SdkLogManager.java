/*
 * Reports internal SDK errors to the error reporter, with an empty parameter map, only while the
 * SDK is enabled, then logs the message at info level. Two enums hold numbered result codes and
 * fl.-prefixed event keys. A payload count is read from configuration once, when the class loads.
 */
package app.analytics2;

import android.util.Log;

import app.reporting.ErrorReporter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SdkLogManager {

	public enum ResultCode {

		UNKNOWN(0),
		SUCCEED(1),
		IOEXCEPTION(2),
		EOF(3),
		PAYLOAD_ERROR(4),
		FRAME_MISSING(5);

		/**
		 * These fields are mutable on an enum constant, so any value set here is shared by every
		 * user of that constant for the life of the process.
		 */
		public String message = null;
		public int count = 0;
		public int total = 0;
		public List<FrameType> frameTypes = null;
		public Set<FrameType> frameTypeSet = null;
		final private int code;

		/**
		 * The number is private and has no getter, so only code inside SdkLogManager can read it.
		 */
		private ResultCode(int code) {
			this.code = code;
		}

	}

	/**
	 * Event names; every key carries the <code>fl.</code> prefix.
	 */
	public enum EventName {
		LOG_EVENT("fl.log.event"),
		LOG_EVENT_PARAMS("fl.log.event.params"),
		LOG_EVENT_TIMED("fl.log.event.timed"),
		LOG_EVENT_PARAMS_TIMED("fl.log.event.params.timed"),
		END_EVENT("fl.end.event"),
		END_EVENT_PARAMS("fl.end.event.params"),
		STD_EVENT("fl.standard.event"),
		STD_EVENT_PARAMS("fl.standard.event.params"),
		LOG_BREADCRUMB("fl.log.breadcrumb"),
		LOG_PAYMENT("fl.log.payment"),
		LOG_PAYMENT_GOOGLE("fl.log.payment.google"),
		ON_ERROR_CLASS("fl.on.error.class"),
		ON_ERROR_CLASS_PARAMS("fl.on.error.class.params"),
		ON_ERROR_EXCEPTION("fl.on.error.exception"),
		ON_ERROR_EXCEPTION_PARAMS("fl.on.error.exception.params"),
		USER_PROPERTIES_SET("fl.user.properties.set"),
		USER_PROPERTIES_SET_MULTIPLE("fl.user.properties.set.multiple"),
		USER_PROPERTIES_ADD("fl.user.properties.add"),
		USER_PROPERTIES_ADD_MULTIPLE("fl.user.properties.add.multiple"),
		USER_PROPERTIES_REMOVE("fl.user.properties.remove"),
		USER_PROPERTIES_REMOVE_MULTIPLE("fl.user.properties.remove.multiple"),
		USER_PROPERTIES_REMOVE_ALL("fl.user.properties.remove.all"),
		USER_PROPERTIES_FLAG("fl.user.properties.flag");

		private final String eventName;

		private EventName(String eventName) {
			this.eventName = eventName;
		}

		static void reset() {

		}
	}

	private static int invalidPayloadCount;

	static {
		// Runs once when the class loads, so this value is not reread from configuration
		// afterwards.
		invalidPayloadCount = Config.getInt("invalid.payload.count", 0);
	}

	public static synchronized void flush() {
		EventName.reset();
	}

	public static synchronized void resetState() {

	}

	public static void stopTimers() {

	}

	public static void clearCache() {
		Collections.emptyMap();
	}

	public static void startTimers() {

	}

	public static void logError(String errorId, String message, Throwable throwable) {
		Map<String, String> params = Collections.emptyMap();
		// While the SDK is disabled, nothing is reported or logged.
		if (!SdkCore.isEnabled()) {
			return;
		}

		ErrorReporter.report(errorId, message, throwable, params);

		// The logged text is the message followed directly by the tag string, with no separator.
		Logger.log(Log.INFO, "SDKLogManager", "Log SDK internal errors. " + message + "SDKLogManager");

	}

	public static synchronized void clearState() {

	}

	public static final class Placeholder {

	}
}
