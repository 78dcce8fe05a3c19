/*
 * Declares the analytics callbacks the app calls on user actions, each taking a nested enum that
 * carries its own report text. Event names come from TrackingEvent labels, while the payload comes
 * from the argument. ClickEvent types give a key and a name, SwitchFormatter turns a boolean into
 * text, and ValueFormatter turns a string into text. Implementations pair these into one key and
 * one value per event, and a composite implementation forwards each call to several trackers.
 */
package app.analytics;

public interface AnalyticsTracker {

  void onMapLongTap();

  void onChatAction(ChatAction value);

  /**
   * The state becomes text through SwitchSetting.formatState, so TRACKER_MODE with true is
   * reported as "Tracker mode ON".
   */
  void onSwitchChanged(SwitchSetting setting, boolean switchState);

  void onOrderDetailClick(DetailClick event);

  void onOrderListAction(OrderAction action);

  void onHelpAction(HelpAction item);

  /**
   * An implementation that formats value through SettingItem.format needs it non-null, because
   * that method upper-cases it.
   */
  void onSettingChanged(SettingItem item, String value);

  /**
   * ConfirmChoice.format ignores its argument, so an implementation that formats the source label
   * through the choice reports only the choice label.
   */
  void onConfirmFromSource(ConfirmChoice choice, PhotoSource source);

  void onSidOpened();

  void onUnitAction(UnitAction unitAction);

  /**
   * Event names that implementations send; label is package-private, so trackers in this package
   * read it directly.
   */
  enum TrackingEvent {
    SID("Sid"),
    CURRENT_ROUTE("active_route_button"),
    SIDEBAR("Sidebar"),
    CHAT("Chat"),
    ORDER_LIST_ACTION("Order list action"),
    ORDER_INFO("Order info"),
    MAP_TRACKING_MODE("Map tracking mode"),
    MAP_LONG_TAP("map_long_click");
    final String label;

    TrackingEvent(String label) {
      this.label = label;
    }
  }

  /**
   * Implemented by every click enum below, and each of them returns "Click" as key and its
   * constant's label as name.
   */
  interface ClickEvent{
    String getKey();

    String getName();
  }

  interface SwitchFormatter{
    String getKey();
    String formatState(boolean state);
  }

  interface ValueFormatter{
    String getKey();
    String format(String value);
  }



  enum ConfirmChoice implements ValueFormatter {
    CONFIRM("Confirm"),
    REJECT("Reject"),
    ;

    private final String label;

    ConfirmChoice(String label) {
      this.label = label;
    }

    /**
     * The value is ignored, so CONFIRM.format of any string returns "Confirm".
     */
    @Override
    public String format(String value) {
      return label;
    }

    @Override
    public String getKey() {
      return "Value";
    }
  }

  enum PhotoSource {
    PHOTO("Photo"),
    GALLERY("Gallety"),
    SIGN("Sign");
    private final String label;

    PhotoSource(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }
  }

  enum DetailClick implements ClickEvent {
    FLIP("Flip"),
    CLICK_TOP("Top"),
    CLICK_BOTTOM("Bottom"),
    CONFIRM("Confirm"),
    REJECT("Reject"),
    CALL("Call"),
    ;

    private final String label;

    DetailClick(String label) {
      this.label = label;
    }

    @Override
    public String getKey() {
      return "Click";
    }

    @Override
    public String getName() {
      return label;
    }
  }

  enum OrderAction implements ClickEvent {
    DETAILS("Details"),
    CONFIRM("Confirm"),
    REJECT("Reject"),
    NAVIGATE_TO("navigate_to"),
    CALL("Call"),
    ;

    private final String label;

    OrderAction(String label) {
      this.label = label;
    }


    @Override
    public String getKey() {
      return "Click";
    }

    @Override
    public String getName() {
      return label;
    }
  }

  enum ChatAction implements ClickEvent {
    CHAT_BUTTON("Chat button"),
    SEND_TEXT("Send text"),
    SEND_FILE("Send file"),
    ;

    private final String label;

    ChatAction(String label) {
      this.label = label;
    }


    @Override
    public String getKey() {
      return "Click";
    }

    @Override
    public String getName() {
      return label;
    }
  }

  enum SettingItem implements ValueFormatter {
    MAP_LAYER("Layer"),
    PHOTO_QUALITY("Photo quality"),
    NOTIFICATION_SOUND("Notification sound"),
    ;

    private final String label;

    SettingItem(String label) {
      this.label = label;
    }


    @Override
    public String getKey() {
      return "Value";
    }

    /**
     * Joins the label, a space and the value upper-cased in the default locale, so
     * MAP_LAYER.format("satellite") gives "Layer SATELLITE".
     */
    @Override
    public String format(String value) {
      return label+" "+value.toUpperCase();
    }
  }

  enum SwitchSetting implements SwitchFormatter {
    TRACKER_MODE("Tracker mode"),
    NOTIFICATION_STATUS("Notifications"),
    ADMIN_STATUS("Admin passowrd");
    private final String label;

    SwitchSetting(String label) {
      this.label = label;
    }


    @Override
    public String getKey() {
      // All three switches share this key, so only the formatted text tells them apart.
      return "Switch state";
    }

    @Override
    public String formatState(boolean state) {
      return label+" "+(state ? "ON" : "OFF");
    }
  }

  enum UnitAction implements AnalyticsTracker.ClickEvent {
    UNIT("Unit"),
    ORDERS("Orders"),
    UNIT_FREE("Unit free");

    private final String label;

    UnitAction(String label) {
      this.label = label;
    }

    @Override
    public String getKey() {
      return "Click";
    }

    @Override
    public String getName() {
      return label;
    }
  }

  enum HelpAction implements ClickEvent {
    HELP("Help"),
    LOGOUT("Logout");

    private final String label;

    HelpAction(String label) {
      this.label = label;
    }


    @Override
    public String getKey() {
      return "Click";
    }

    @Override
    public String getName() {
      return label;
    }
  }
}
