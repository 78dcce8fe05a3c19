/*
 * Stores every setting and session value of the app as typed entries in one private preferences
 * file. Each setter writes at once with apply(), and the getters return a fixed default when a key
 * was never written. Lists are kept as one string joined by line breaks. The is…Key methods let a
 * change listener match the key it is told about without the key constants being public. clear()
 * removes only the session keys, so server, device and push values outlive a logout.
 */
package a6;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's settings and session values, kept in one SharedPreferences file. Setters write at
 * once; listeners hear every change.
 */
public class AppSettings {
    /**
     * These strings name the entries in the stored file. Renaming one makes its getter return the
     * default for values saved under the old name, and SESSION_KEYS and the is…Key methods must
     * use the same constants.
     */
    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_SERVER_CHOSEN = "server_chosen";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ITEM_ID = "item_id";
    private static final String KEY_DRIVER_ID = "driver_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_GROUP = "user_group";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_LOCAL_VERSION = "local_version";
    private static final String KEY_WSDK_VERSION = "wsdk_version";
    private static final String KEY_GIS_RENDER_URL = "gis_render_url";
    private static final String KEY_TRACKER_HOST = "tracker_host";
    private static final String KEY_TRACKER_PORT = "tracker_port";
    private static final String KEY_UNIT_ID = "unit_id";
    private static final String KEY_UNIT_PASSWORD = "unit_password";
    private static final String KEY_WIATAG_STARTED = "wiatag_started";
    private static final String KEY_PUSH_TOKEN = "push_token";
    private static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";
    private static final String KEY_MESSAGES_OUTDATED = "messages_outdated";
    private static final String KEY_OFFLINE = "offline";
    private static final String KEY_VISIBLE_FIELDS = "visible_fields";
    private static final String KEY_SIGNATURE_REQUIRED = "signature_required";
    private static final String KEY_REJECT_REASONS = "reject_reasons";
    private static final String KEY_CUSTOM_FIELD_NAMES = "custom_field_names";
    private static final String KEY_LAYER = "map_layer";
    private static final String KEY_MARKER = "map_marker";
    private static final String KEY_LOCATION_ENABLED = "location_enabled";
    private static final String KEY_IMAGE_QUALITY = "image_quality";
    private static final String KEY_RINGTONE = "ringtone";
    private static final String KEY_THEME = "theme";
    private static final String KEY_MEASUREMENT_SYSTEM = "measurement_system";
    private static final String KEY_SKIPPED_VERSION = "skipped_version";
    private static final String KEY_LAST_ROUTE_NAME = "last_route_name";
    private static final String KEY_LAST_ROUTE_CODE = "last_route_code";
    private static final String KEY_ORDERS_UPDATE_TIME = "orders_update_time";
    private static final String KEY_MODE = "mode";
    private static final String KEY_LOCKED = "locked";
    private static final String KEY_MASK_ENABLED = "mask_enabled";
    private static final String KEY_REQUIRES_SYNC = "requires_sync";
    /**
     * Joins list elements into one stored string, so an element must not contain a line break or
     * it comes back as two.
     */
    private static final String SEPARATOR = "\n";
    /** The tracker server's port when none was set. */
    private static final int DEFAULT_TRACKER_PORT = 20332;

    /** Keys of the driver's session and credentials: clear() removes these and keeps the rest. */
    private static final String[] SESSION_KEYS = {KEY_SESSION_ID, KEY_TOKEN, KEY_LOGIN, KEY_PASSWORD,
            KEY_ITEM_ID, KEY_DRIVER_ID, KEY_USER_ID, KEY_USER_GROUP, KEY_LOGGED_IN, KEY_UNIT_ID,
            KEY_UNIT_PASSWORD, KEY_WIATAG_STARTED, KEY_ORDERS_UPDATE_TIME, KEY_MESSAGES_OUTDATED};

    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        // The same file name gives the same preferences object across the whole process, so every
        // AppSettings instance sees the others' writes and listeners.
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * The preferences hold registered listeners only weakly, so the caller must keep its own
     * reference or the listener may stop being called; every apply() below reaches it with the
     * changed key.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** Ends the session: the driver's and unit's credentials and ids go, the device settings stay. */
    public void clear() {
        // One editor for all removals, so they go out together in one write, and each removed key
        // that existed still reaches the listeners. The push token, server address, tracker host
        // and port are not in SESSION_KEYS, so they survive.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** Writes every pending change to disk before it returns. */
    public void save() {
        prefs.edit().commit();
    }

    // ----- server -----

    /** The server address as typed on the login screen, e.g. "http://127.0.0.1:8080/". */
    public String getServerUrl() {
        return prefs.getString(KEY_SERVER_URL, "");
    }

    public void setServerUrl(String url) {
        putString(KEY_SERVER_URL, url);
    }

    /** The server address with one trailing "/", to which API paths such as "avl_evts" are joined. */
    public String getApiUrl() {
        String url = getServerUrl();
        return url.endsWith("/") ? url : url + "/";
    }

    /** The format of every API call's URL: the call's name goes in place of %s. */
    public String getServerEndpoint() {
        return getApiUrl() + "api?svc=%s";
    }

    public boolean isServerChosen() {
        // False until set, so a fresh install reads as no server chosen.
        return prefs.getBoolean(KEY_SERVER_CHOSEN, false);
    }

    public void setServerChosen(boolean chosen) {
        putBoolean(KEY_SERVER_CHOSEN, chosen);
    }

    // ----- session -----

    /** The session id that token/login gave ("eid"): the sid of every later request. */
    public String getSessionId() {
        // Empty when no session exists, both by default and after clear() removes the key.
        return prefs.getString(KEY_SESSION_ID, "");
    }

    public void setSessionId(String sessionId) {
        putString(KEY_SESSION_ID, sessionId);
    }

    /** The token of the status reply ("h"), which token/login sends for a session. */
    public String getToken() {
        return prefs.getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        putString(KEY_TOKEN, token);
    }

    /** The driver's phone number, which the status call sends with the password. */
    public String getLogin() {
        return prefs.getString(KEY_LOGIN, "");
    }

    public void setLogin(String login) {
        putString(KEY_LOGIN, login);
    }

    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        putString(KEY_PASSWORD, password);
    }

    /** The driver's resource id: the itemId of order calls. */
    public long getItemId() {
        // 0 means no id is stored, including after clear(). Long values go through their own
        // editor call because there is no long helper.
        return prefs.getLong(KEY_ITEM_ID, 0);
    }

    public void setItemId(long itemId) {
        prefs.edit().putLong(KEY_ITEM_ID, itemId).apply();
    }

    public long getDriverId() {
        return prefs.getLong(KEY_DRIVER_ID, 0);
    }

    public void setDriverId(long driverId) {
        prefs.edit().putLong(KEY_DRIVER_ID, driverId).apply();
    }

    public long getUserId() {
        return prefs.getLong(KEY_USER_ID, 0);
    }

    public void setUserId(long userId) {
        prefs.edit().putLong(KEY_USER_ID, userId).apply();
    }

    public int getUserGroup() {
        return prefs.getInt(KEY_USER_GROUP, 0);
    }

    public void setUserGroup(int userGroup) {
        putInt(KEY_USER_GROUP, userGroup);
    }

    public boolean isLoggedIn() {
        // Defaults to false; both OrderManager.reset() and clear() bring it back to false.
        return prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean(KEY_LOGGED_IN, loggedIn);
    }

    public String getLocalVersion() {
        return prefs.getString(KEY_LOCAL_VERSION, "");
    }

    public void setLocalVersion(String version) {
        putString(KEY_LOCAL_VERSION, version);
    }

    public String getWsdkVersion() {
        return prefs.getString(KEY_WSDK_VERSION, "");
    }

    public void setWsdkVersion(String version) {
        putString(KEY_WSDK_VERSION, version);
    }

    public String getGisRenderUrl() {
        return prefs.getString(KEY_GIS_RENDER_URL, "");
    }

    public void setGisRenderUrl(String url) {
        putString(KEY_GIS_RENDER_URL, url);
    }

    // ----- tracker -----

    /** The tracker server's address: the gateway that token/login names ("hw_gw_ip"). */
    public String getTrackerHost() {
        return prefs.getString(KEY_TRACKER_HOST, "");
    }

    public void setTrackerHost(String host) {
        putString(KEY_TRACKER_HOST, host);
    }

    public int getTrackerPort() {
        // An unset port gives DEFAULT_TRACKER_PORT, and the port survives clear() because it is
        // not a session key.
        return prefs.getInt(KEY_TRACKER_PORT, DEFAULT_TRACKER_PORT);
    }

    public void setTrackerPort(int port) {
        putInt(KEY_TRACKER_PORT, port);
    }

    /** The unit's tracker login, decoded from the status reply. */
    public String getUnitId() {
        return prefs.getString(KEY_UNIT_ID, "");
    }

    public void setUnitId(String unitId) {
        putString(KEY_UNIT_ID, unitId);
    }

    public String getUnitPassword() {
        return prefs.getString(KEY_UNIT_PASSWORD, "");
    }

    public void setUnitPassword(String password) {
        putString(KEY_UNIT_PASSWORD, password);
    }

    public void clearUnitCredentials() {
        // Removes only the unit's login and password in one write; the tracker host, port and
        // started flag are kept.
        prefs.edit().remove(KEY_UNIT_ID).remove(KEY_UNIT_PASSWORD).apply();
    }

    public boolean isWiatagStarted() {
        return prefs.getBoolean(KEY_WIATAG_STARTED, false);
    }

    public void setWiatagStarted(boolean started) {
        putBoolean(KEY_WIATAG_STARTED, started);
    }

    // ----- push and messages -----

    /** The push token that was last registered with the driver on the server. */
    public String getPushToken() {
        // Not a session key, so clear() keeps it; an empty string means none was stored.
        return prefs.getString(KEY_PUSH_TOKEN, "");
    }

    public void setPushToken(String token) {
        putString(KEY_PUSH_TOKEN, token);
    }

    public boolean isNotificationEnabled() {
        // Defaults to true, so notifications are on until turned off.
        return prefs.getBoolean(KEY_NOTIFICATION_ENABLED, true);
    }

    public void setNotificationEnabled(boolean enabled) {
        putBoolean(KEY_NOTIFICATION_ENABLED, enabled);
    }

    /** True while the dispatcher has written messages that the chat has not read yet. */
    public boolean isMessagesOutdated() {
        return prefs.getBoolean(KEY_MESSAGES_OUTDATED, false);
    }

    public void setMessagesOutdated(boolean outdated) {
        putBoolean(KEY_MESSAGES_OUTDATED, outdated);
    }

    public boolean isMessagesOutdatedKey(String key) {
        // Compares with equals on the constant, so a null key gives false; the other key checks
        // below work the same way.
        return KEY_MESSAGES_OUTDATED.equals(key);
    }

    public boolean isOffline() {
        return prefs.getBoolean(KEY_OFFLINE, false);
    }

    public void setOffline(boolean offline) {
        putBoolean(KEY_OFFLINE, offline);
    }

    /** True for the key of the connection state, which screens show. */
    public boolean isConnectionKey(String key) {
        return KEY_OFFLINE.equals(key);
    }

    // ----- what the server's unit settings decide -----

    public List<String> getVisibleFields() {
        // An empty list when the key was never set or was stored empty. The result cannot grow,
        // because getList returns a fixed-size or immutable list.
        return getList(KEY_VISIBLE_FIELDS);
    }

    public void setVisibleFields(List<String> fields) {
        putList(KEY_VISIBLE_FIELDS, fields);
    }

    public boolean isSignatureRequired() {
        return prefs.getBoolean(KEY_SIGNATURE_REQUIRED, false);
    }

    public void setSignatureRequired(boolean required) {
        putBoolean(KEY_SIGNATURE_REQUIRED, required);
    }

    public List<String> getRejectReasons() {
        return getList(KEY_REJECT_REASONS);
    }

    public void setRejectReasons(List<String> reasons) {
        putList(KEY_REJECT_REASONS, reasons);
    }

    public List<String> getCustomFieldNames() {
        return getList(KEY_CUSTOM_FIELD_NAMES);
    }

    public void setCustomFieldNames(List<String> names) {
        putList(KEY_CUSTOM_FIELD_NAMES, names);
    }

    // ----- device settings -----

    public int getLayer() {
        return prefs.getInt(KEY_LAYER, 0);
    }

    public void setLayer(int layer) {
        putInt(KEY_LAYER, layer);
    }

    public boolean isLayerKey(String key) {
        return KEY_LAYER.equals(key);
    }

    public boolean isMarkerKey(String key) {
        return KEY_MARKER.equals(key);
    }

    public boolean isLocationEnabled() {
        // Defaults to true when the key was never written.
        return prefs.getBoolean(KEY_LOCATION_ENABLED, true);
    }

    public boolean isLocationKey(String key) {
        return KEY_LOCATION_ENABLED.equals(key);
    }

    /** The photo quality, 0 (original) to 3 (low), that photos are scaled to before upload. */
    public int getImageQuality() {
        // An unset value reads as 0, the original quality.
        return prefs.getInt(KEY_IMAGE_QUALITY, 0);
    }

    public void setImageQuality(int quality) {
        putInt(KEY_IMAGE_QUALITY, quality);
    }

    public boolean isImageQualityKey(String key) {
        return KEY_IMAGE_QUALITY.equals(key);
    }

    /** The sound of push notifications; "" is the default sound. */
    public String getRingtone() {
        return prefs.getString(KEY_RINGTONE, "");
    }

    public void setRingtone(String ringtone) {
        putString(KEY_RINGTONE, ringtone);
    }

    public boolean isRingtoneKey(String key) {
        return KEY_RINGTONE.equals(key);
    }

    public boolean isThemeKey(String key) {
        return KEY_THEME.equals(key);
    }

    public int getMeasurementSystem() {
        return prefs.getInt(KEY_MEASUREMENT_SYSTEM, 0);
    }

    public int getSkippedVersion() {
        return prefs.getInt(KEY_SKIPPED_VERSION, 0);
    }

    public void setSkippedVersion(int version) {
        putInt(KEY_SKIPPED_VERSION, version);
    }

    public String getLastRouteName() {
        return prefs.getString(KEY_LAST_ROUTE_NAME, "");
    }

    public String getLastRouteCode() {
        return prefs.getString(KEY_LAST_ROUTE_CODE, "");
    }

    public long getOrdersUpdateTime() {
        // 0 means the orders were never loaded; OrderManager.reset() and clear() both bring it
        // back to 0.
        return prefs.getLong(KEY_ORDERS_UPDATE_TIME, 0);
    }

    public void setOrdersUpdateTime(long time) {
        prefs.edit().putLong(KEY_ORDERS_UPDATE_TIME, time).apply();
    }

    public int getMode() {
        return prefs.getInt(KEY_MODE, 0);
    }

    public void setMode(int mode) {
        putInt(KEY_MODE, mode);
    }

    public boolean isModeSelected() {
        // Tests whether the key exists at all. getMode() gives 0 both when nothing was stored and
        // when 0 was stored; here a stored 0 still counts as selected.
        return prefs.contains(KEY_MODE);
    }

    // ----- the settings lock -----

    /** While locked, the driver's settings can be changed only after the password is given. */
    public boolean isLocked() {
        // False when never set, so settings start unlocked.
        return prefs.getBoolean(KEY_LOCKED, false);
    }

    public boolean isLockKey(String key) {
        return KEY_LOCKED.equals(key);
    }

    public boolean isPasswordValid(String password) {
        // A null or empty entry is never valid, even when the stored password is empty, as it is
        // after OrderManager.reset(). So the lock cannot be opened with an empty field.
        return !TextUtils.isEmpty(password) && password.equals(getPassword());
    }

    public boolean canEditRingtone() {
        // All four canEdit checks give the same answer: true exactly while isLocked() is false.
        return !isLocked();
    }

    public boolean canEditLayer() {
        return !isLocked();
    }

    public boolean canEditImageQuality() {
        return !isLocked();
    }

    public boolean canEditTracker() {
        return !isLocked();
    }

    public boolean isMaskEnabled() {
        return prefs.getBoolean(KEY_MASK_ENABLED, false);
    }

    public void setRequiresSync(boolean requiresSync) {
        putBoolean(KEY_REQUIRES_SYNC, requiresSync);
    }

    private void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // getter called right after a setter sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private List<String> getList(String key) {
        String joined = prefs.getString(key, "");
        // Splitting with limit -1 keeps empty elements, so "a\n\nb\n" reads as ["a", "", "b", ""].
        // The stored empty string reads as an empty list, so a list holding one empty element
        // comes back empty.
        return joined.isEmpty() ? Collections.emptyList() : Arrays.asList(joined.split(SEPARATOR, -1));
    }

    private void putList(String key, List<String> values) {
        // A null list is stored as "", the same as an empty list, so both read back as an empty
        // list.
        putString(key, values == null ? "" : TextUtils.join(SEPARATOR, values));
    }
}
