/*
 * Wraps the keyValueSettings layout, rooted in a RelativeLayout, in typed view references. bind
 * runs fourteen required lookups in a fixed order, each nested inside the previous null check, and
 * passes the results to the private constructor. The first null result ends the chain in a
 * NullPointerException naming that id. Only the three-argument inflate exists here, and its parent
 * may be null only when attachToParent is false.
 */
package app.ui.bindings;

import a6.LayoutIds;
import a6.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.jalberix.ordermanagement.ui.support.views.KeyValueTextView;

public final class KeyValueSettingsBinding {
    private final RelativeLayout rootLayout;

    public final TextView logoutItem;
    public final TextView helpItem;
    public final TextView supportItem;
    /**
     * The three label fields come from generically named ids: driverNameLabel from
     * ViewIds.labelFour, unitNameLabel from ViewIds.labelFive and lastTimeLabel from
     * ViewIds.labelSix.
     */
    public final TextView driverNameLabel;
    public final TextView unitNameLabel;
    public final TextView lastTimeLabel;

    /**
     * Each KeyValueTextView field is filled from a differently named id in ViewIds: ringtoneItem
     * from devicesItem, mapLayerItem from preferencesItem, imageQualityItem from unitSettingsItem
     * and trackerSettingsItem from trackingItem.
     */
    public final KeyValueTextView ringtoneItem;
    public final KeyValueTextView mapLayerItem;
    public final KeyValueTextView imageQualityItem;
    public final KeyValueTextView trackerSettingsItem;

    /**
     * trackerContainer is found under ViewIds.containerOne, and trackerPanel under
     * ViewIds.trackerPanel. They are two separate lookups from the root, so neither has to be
     * nested inside the other for bind to succeed.
     */
    public final LinearLayout trackerContainer;

    public final LinearLayout trackerPanel;

    public final ImageView iconView;

    /**
     * Found under ViewIds.switchView; the assignment to SwitchCompat requires that class, or a
     * subclass, at that id, otherwise bind throws a ClassCastException.
     */
    public final SwitchCompat trackerSwitch;

    private KeyValueSettingsBinding(
            RelativeLayout rootLayout, TextView logoutItem, TextView helpItem, TextView supportItem,
            TextView driverNameLabel, KeyValueTextView ringtoneItem, ImageView iconView,
            TextView unitNameLabel, TextView lastTimeLabel, KeyValueTextView mapLayerItem,
            LinearLayout trackerContainer, KeyValueTextView imageQualityItem, LinearLayout trackerPanel,
            KeyValueTextView trackerSettingsItem, SwitchCompat trackerSwitch
    ) {
        this.rootLayout = rootLayout;
        this.logoutItem = logoutItem;
        this.helpItem = helpItem;
        this.supportItem = supportItem;
        this.driverNameLabel = driverNameLabel;
        this.ringtoneItem = ringtoneItem;
        this.iconView = iconView;
        this.unitNameLabel = unitNameLabel;
        this.lastTimeLabel = lastTimeLabel;
        this.mapLayerItem = mapLayerItem;
        this.trackerContainer = trackerContainer;
        this.imageQualityItem = imageQualityItem;
        this.trackerPanel = trackerPanel;
        this.trackerSettingsItem = trackerSettingsItem;
        this.trackerSwitch = trackerSwitch;
    }

    public RelativeLayout getRoot() {
        return rootLayout;
    }

    public static KeyValueSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; parent only supplies layout parameters, and attaching is done by
        // hand below.
        View root = inflater.inflate(LayoutIds.keyValueSettings, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static KeyValueSettingsBinding bind(View rootView) {
        // id names the lookup in progress. Because it holds constants such as ViewIds.labelFour
        // rather than field names, a missing driverNameLabel is reported under the labelFour
        // resource name.
        int id;
        id = ViewIds.logoutItem;
        TextView logoutItem = ViewBindings.findChildViewById(rootView, id);
        if (logoutItem != null) {
            id = ViewIds.helpItem;
            TextView helpItem = ViewBindings.findChildViewById(rootView, id);
            if (helpItem != null) {
                id = ViewIds.supportItem;
                TextView supportItem = ViewBindings.findChildViewById(rootView, id);
                if (supportItem != null) {
                    id = ViewIds.labelFour;
                    TextView driverNameLabel = ViewBindings.findChildViewById(rootView, id);
                    if (driverNameLabel != null) {
                        id = ViewIds.devicesItem;
                        KeyValueTextView ringtoneItem = ViewBindings.findChildViewById(rootView, id);
                        if (ringtoneItem != null) {
                            id = ViewIds.iconView;
                            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
                            if (iconView != null) {
                                id = ViewIds.labelFive;
                                TextView unitNameLabel = ViewBindings.findChildViewById(rootView, id);
                                if (unitNameLabel != null) {
                                    id = ViewIds.labelSix;
                                    TextView lastTimeLabel = ViewBindings.findChildViewById(rootView, id);
                                    if (lastTimeLabel != null) {
                                        id = ViewIds.preferencesItem;
                                        KeyValueTextView mapLayerItem = ViewBindings.findChildViewById(rootView, id);
                                        if (mapLayerItem != null) {
                                            id = ViewIds.containerOne;
                                            LinearLayout trackerContainer = ViewBindings.findChildViewById(rootView, id);
                                            if (trackerContainer != null) {
                                                id = ViewIds.unitSettingsItem;
                                                KeyValueTextView imageQualityItem = ViewBindings.findChildViewById(rootView, id);
                                                if (imageQualityItem != null) {
                                                    id = ViewIds.trackerPanel;
                                                    LinearLayout trackerPanel = ViewBindings.findChildViewById(rootView, id);
                                                    if (trackerPanel != null) {
                                                        id = ViewIds.trackingItem;
                                                        KeyValueTextView trackerSettingsItem = ViewBindings.findChildViewById(rootView, id);
                                                        if (trackerSettingsItem != null) {
                                                            id = ViewIds.switchView;
                                                            SwitchCompat trackerSwitch = ViewBindings.findChildViewById(rootView, id);
                                                            if (trackerSwitch != null) {
                                                                // The root is cast to RelativeLayout only after all
                                                                // fourteen lookups succeed; a root of another class
                                                                // fails here with a ClassCastException.
                                                                return new KeyValueSettingsBinding(
                                                                        (RelativeLayout) rootView, logoutItem, helpItem, supportItem, driverNameLabel, ringtoneItem, iconView, unitNameLabel, lastTimeLabel,
                                                                        mapLayerItem, trackerContainer, imageQualityItem, trackerPanel, trackerSettingsItem, trackerSwitch
                                                                );
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing id into its readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
