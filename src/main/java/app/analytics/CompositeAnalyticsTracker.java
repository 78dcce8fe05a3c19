/*
 * Broadcasts each analytics call to a fixed set of trackers held by a lazily created singleton.
 * Each override loops over the list and passes its arguments unchanged, so every tracker sees the
 * same events in the same order. An exception thrown by one tracker ends the loop, and the
 * trackers after it miss that event.
 */
package app.analytics;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Fans every event out to each wrapped tracker in order: FlurryAnalyticsTracker first, then Firebase.
 */
public class CompositeAnalyticsTracker implements AnalyticsTracker {


    /**
     * Shared by all forwarding methods; no method here adds or removes trackers after
     * construction.
     */
    private final List<AnalyticsTracker> trackers;
    private static CompositeAnalyticsTracker instance;

    private CompositeAnalyticsTracker(AnalyticsTracker... analyticsTrackers) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, so element order is
        // the constructor argument order.
        trackers = Arrays.asList(analyticsTrackers);
    }

    /**
     * The context is used only on the first call, to build both wrapped trackers; later calls
     * return the stored instance and ignore their argument.
     */
    public static CompositeAnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new CompositeAnalyticsTracker(
                    FlurryAnalyticsTracker.getInstance(context),
                    FirebaseAnalyticsTracker.getInstance(context)
            );
        }
        return instance;
    }

    @Override
    public void onMapLongTap() {
        for (AnalyticsTracker analyticsTracker : this.trackers) {
            analyticsTracker.onMapLongTap();
        }
    }

    @Override
    public void onChatAction(ChatAction value) {
        for (AnalyticsTracker tracker : this.trackers) {
            tracker.onChatAction(value);
        }
    }

    @Override
    public void onSwitchChanged(SwitchSetting setting, boolean switchState) {
        for (AnalyticsTracker tracker : this.trackers) {
            tracker.onSwitchChanged(setting, switchState);
        }
    }

    @Override
    public void onOrderDetailClick(DetailClick event) {
        for (AnalyticsTracker tracker : this.trackers) {
            tracker.onOrderDetailClick(event);
        }
    }

    @Override
    public void onOrderListAction(OrderAction action) {
        for (AnalyticsTracker tracker : this.trackers) {
            tracker.onOrderListAction(action);
        }
    }

    @Override
    public void onHelpAction(HelpAction item) {
        for (AnalyticsTracker tracker : this.trackers) {
            tracker.onHelpAction(item);
        }
    }

    @Override
    public void onSettingChanged(SettingItem item, String value) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onSettingChanged(item, value);
        }
    }

    @Override
    public void onConfirmFromSource(ConfirmChoice choice, PhotoSource source) {
        for (AnalyticsTracker tracker : this.trackers) {
            tracker.onConfirmFromSource(choice, source);
        }
    }

    @Override
    public void onSidOpened() {
        for (AnalyticsTracker tracker : this.trackers) {
            tracker.onSidOpened();
        }
    }

    @Override
    public void onUnitAction(UnitAction unitAction) {
        for (AnalyticsTracker tracker : this.trackers) {
         tracker.onUnitAction(unitAction);
        }
    }
}
