/*
 * Sends each tracker callback to Firebase Analytics as one event with one string parameter. Each
 * override picks an event name from TrackingEvent and a key and value from its enum argument, then
 * calls logEvent, which builds the Bundle. The private constructor, reached only through
 * getInstance, obtains the FirebaseAnalytics instance and also calls SentryInitializer.initSentry.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsTracker implements AnalyticsTracker {


  private static FirebaseAnalytics firebaseAnalytics;

  private static FirebaseAnalyticsTracker instance;

  private FirebaseAnalyticsTracker(Context context) {


    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    SentryInitializer.initSentry(context);


  }

  public static FirebaseAnalyticsTracker getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAnalyticsTracker(context);
    }
    return instance;
  }

  /**
   * Events with no name are skipped; otherwise the bundle holds exactly one string entry, which is
   * an empty key with an empty value for the map long tap and Sid calls.
   */
  private void logEvent(String eventName, String key, String value) {
    if (eventName == null) {
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString(key, value);
    firebaseAnalytics.logEvent(eventName, bundle);
  }

  @Override
  public void onMapLongTap() {
    logEvent(TrackingEvent.MAP_LONG_TAP.label,"","");
  }

  @Override
  public void onChatAction(ChatAction action) {
    logEvent(TrackingEvent.CHAT.label,action.getKey(),action.getName());
  }

  @Override
  public void onSwitchChanged(SwitchSetting setting, boolean state) {
    // Switch, help and setting callbacks all log under "Sidebar" and differ by key: "Switch
    // state", "Click" or "Value".
    logEvent(TrackingEvent.SIDEBAR.label,setting.getKey(),setting.formatState(state));
  }

  @Override
  public void onOrderDetailClick(DetailClick action) {
    logEvent(TrackingEvent.ORDER_INFO.label,action.getKey(),action.getName());
  }

  @Override
  public void onOrderListAction(OrderAction action) {
    logEvent(TrackingEvent.ORDER_LIST_ACTION.label,action.getKey(),action.getName());
  }

  @Override
  public void onHelpAction(HelpAction action) {
    logEvent(TrackingEvent.SIDEBAR.label,action.getKey(),action.getName());
  }

  @Override
  public void onSettingChanged(SettingItem item, String value) {
    logEvent(TrackingEvent.SIDEBAR.label,item.getKey(), item.format(value));

  }

  @Override
  public void onConfirmFromSource(ConfirmChoice choice, PhotoSource source) {
    // The choice's format drops its argument, so CONFIRM with SIGN logs Value = "Confirm" and the
    // source is not recorded.
    logEvent(TrackingEvent.ORDER_INFO.label,choice.getKey(), choice.format(source.getLabel()));
  }

  @Override
  public void onSidOpened() {
    logEvent(TrackingEvent.SID.label,"","");
  }

  @Override
  public void onUnitAction(UnitAction click) {
    // Unit actions are logged under the "Map tracking mode" event name.
    logEvent(TrackingEvent.MAP_TRACKING_MODE.label,click.getKey(),click.getName());
  }
}
