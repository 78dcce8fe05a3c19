/*
 * Sends the app's usage events to the analytics agent, which is set up once per process through
 * getInstance(). Each AnalyticsTracker callback picks a TrackingEvent. Where the event carries
 * detail, the callback builds a one-entry parameter map from the click, switch or value formatter,
 * and one of the two private track methods logs it. Every path checks the companion's enabled
 * flag, which is fixed to true.
 */
package app.analytics

import android.content.Context
import app.analytics.AnalyticsTracker.*
import com.flurry.android.FlurryAgent
import app.util.AppUtils

/**
 * Analytics tracker that logs events together with their parameters.
 */
class FlurryAnalyticsTracker private constructor(context: Context) : AnalyticsTracker {

    /**
     * The key is chosen once, from AppUtils.isFeatureEnabled() at construction time. A later
     * change of that flag does not switch the key for this instance.
     */
    init {
        // enabled is a constant true, so the agent is always built here; the two branches differ
        // only in the key passed to build().
        if (enabled) {
            if (AppUtils.isFeatureEnabled()) {
                FlurryAgent
                    .Builder()
                    .withLogEnabled(true)
                    .build(
                        context,
                        "YOUR_ANALYTICS_API_KEY",
                    )
            } else {
                FlurryAgent
                    .Builder()
                    .withLogEnabled(true)
                    .build(
                        context,
                        "YOUR_ANALYTICS_API_KEY_ALT"
                    )
            }
        }
    }

    private fun trackEvent(event: TrackingEvent?) {
        // Logs the event's label with no parameters; a null event is ignored.
        if (enabled && event != null) {
            FlurryAgent.logEvent(event.label)
        }
    }

    private fun trackEventWithParams(event: TrackingEvent?, params: Map<String, String>?) {
        // The event is dropped when params is null. The helpers below return null when tracking is
        // off or their input is null, so such events are never sent without parameters.
        if (enabled && event != null && params != null) {
            FlurryAgent.logEvent(event.label, params)
        }
    }

    /**
     * Each parameter map holds exactly one entry, keyed by the click's key.
     */
    private fun singleParams(click: ClickEvent?): HashMap<String, String>? = if (enabled && click != null) SingleParamMap(click) else null

    private fun switchParams(formatter: SwitchFormatter?, checked: Boolean): Map<String, String>? = if (enabled && formatter != null) {
            // The value comes from formatState(checked), so the formatter decides how on and off
            // are written.
            BooleanParamMap(formatter, checked)
        } else {
            null
        }

    private fun valueParams(formatter: ValueFormatter?, value: String): Map<String, String>? = if (enabled && formatter != null) {
        // The raw value passes through format() before it becomes the map's value.
        ValueParamMap(formatter, value)
    } else {
        null
    }

    override fun onMapLongTap() {
        // Long taps and SID openings carry no detail, so they go through trackEvent alone.
        trackEvent(TrackingEvent.MAP_LONG_TAP)
    }

    override fun onChatAction(param: ChatAction) {
        // Chat actions, order detail clicks and order list actions send only the click's key and
        // name.
        trackEventWithParams(TrackingEvent.CHAT, singleParams(param))
    }

    override fun onSwitchChanged(param: SwitchSetting, checked: Boolean) {
        // Switch, help and setting actions all share the SIDEBAR event and differ only in their
        // parameter.
        trackEventWithParams(TrackingEvent.SIDEBAR, switchParams(param, checked))
    }

    override fun onOrderDetailClick(param: DetailClick) {
        trackEventWithParams(TrackingEvent.ORDER_INFO, singleParams(param))
    }

    override fun onOrderListAction(param: OrderAction) {
        trackEventWithParams(TrackingEvent.ORDER_LIST_ACTION, singleParams(param))
    }

    override fun onHelpAction(param: HelpAction) {
        trackEventWithParams(TrackingEvent.SIDEBAR, singleParams(param))
    }

    override fun onSettingChanged(param: SettingItem, value: String) {
        trackEventWithParams(TrackingEvent.SIDEBAR, valueParams(param, value))
    }

    override fun onConfirmFromSource(param: ConfirmChoice, value: PhotoSource) {
        // The photo source label goes through the confirm formatter before it is sent.
        trackEventWithParams(TrackingEvent.ORDER_INFO, valueParams(param, value.label))
    }

    override fun onSidOpened() {
        trackEvent(TrackingEvent.SID)
    }

    override fun onUnitAction(param: UnitAction) {
        trackEventWithParams(TrackingEvent.MAP_TRACKING_MODE, singleParams(param))
    }

    private class SingleParamMap(param: ClickEvent) : HashMap<String, String>() {
        init {
            // Example: a click with key k and name N gives the map {k=N}.
            put(param.key, param.name)
        }
    }

    private class BooleanParamMap(formatter: SwitchFormatter, checked: Boolean) : HashMap<String, String>() {
        init {
            // One entry: the formatter's key mapped to the formatted switch state.
            put(formatter.key, formatter.formatState(checked))
        }
    }

    private class ValueParamMap(formatter: ValueFormatter, value: String) : HashMap<String, String>() {
        init {
            put(formatter.key, formatter.format(value))
        }
    }

    companion object {
        /**
         * A val fixed at true and read by every method, so every event that comes with its needed
         * data is logged.
         */
        private val enabled = true
        /**
         * Null until the first getInstance() call builds the tracker.
         */
        private var instance: FlurryAnalyticsTracker? = null

        /**
         * Only the first call's context is used to build the instance. Later calls return the
         * cached instance and ignore their context.
         */
        @JvmStatic
        fun getInstance(context: Context): FlurryAnalyticsTracker? {
            if (instance == null) {
                instance = FlurryAnalyticsTracker(context)
            }
            return instance
        }
    }
}
