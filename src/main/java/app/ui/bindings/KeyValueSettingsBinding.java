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

/**
 * Typed references for the keyValueSettings layout. All fourteen child views are required, so bind
 * either fills every field or throws. Only the three-argument inflate is provided.
 */
public final class KeyValueSettingsBinding {
    private final RelativeLayout rootLayout;

    public final TextView menuLabel;
    public final TextView customUrlLabel;
    public final TextView networkLabel;
    public final TextView driverNameLabel;
    public final TextView unitNameLabel;
    public final TextView lastTimeLabel;

    public final KeyValueTextView ringtoneItem;
    public final KeyValueTextView mapLayerItem;
    public final KeyValueTextView imageQualityItem;
    public final KeyValueTextView trackerSettingsItem;

    public final LinearLayout trackerContainer;

    public final LinearLayout containerTwo;

    public final ImageView iconView;

    public final SwitchCompat trackerSwitch;

    /**
     * Parameter order interleaves types and differs from field order. Six TextView and four
     * KeyValueTextView parameters share types, so a transposed argument compiles and binds the
     * wrong view. Keep bind's call in step with this list.
     */
    private KeyValueSettingsBinding(
            RelativeLayout rootLayout, TextView labelOne, TextView labelTwo, TextView labelThree,
            TextView labelFour, KeyValueTextView keyValueOne, ImageView iconView,
            TextView labelFive, TextView labelSix, KeyValueTextView keyValueTwo,
            LinearLayout containerOne, KeyValueTextView keyValueThree, LinearLayout containerTwo,
            KeyValueTextView keyValueFour, SwitchCompat switchView
    ) {
        this.rootLayout = rootLayout;
        this.menuLabel = labelOne;
        this.customUrlLabel = labelTwo;
        this.networkLabel = labelThree;
        this.driverNameLabel = labelFour;
        this.ringtoneItem = keyValueOne;
        this.iconView = iconView;
        this.unitNameLabel = labelFive;
        this.lastTimeLabel = labelSix;
        this.mapLayerItem = keyValueTwo;
        this.trackerContainer = containerOne;
        this.imageQualityItem = keyValueThree;
        this.containerTwo = containerTwo;
        this.trackerSettingsItem = keyValueFour;
        this.trackerSwitch = switchView;
    }

    public RelativeLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates detached and adds to parent only when asked. parent must be non-null if
     * attachToParent is true.
     */
    public static KeyValueSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.keyValueSettings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in constructor-parameter order, and the first null stops the chain. Only that ID
     * is named in the thrown NullPointerException, so later missing views stay unreported until it
     * is present. rootView must be a RelativeLayout or the cast throws ClassCastException.
     */
    public static KeyValueSettingsBinding bind(View rootView) {
        // id is reassigned before every lookup so that it names the failing view when control
        // falls through to the throw.
        int id;
        id = ViewIds.labelOne;
        TextView labelOne = ViewBindings.findChildViewById(rootView, id);
        if (labelOne != null) {
            id = ViewIds.labelTwo;
            TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo != null) {
                id = ViewIds.labelThree;
                TextView labelThree = ViewBindings.findChildViewById(rootView, id);
                if (labelThree != null) {
                    id = ViewIds.labelFour;
                    TextView labelFour = ViewBindings.findChildViewById(rootView, id);
                    if (labelFour != null) {
                        id = ViewIds.keyValueOne;
                        KeyValueTextView keyValueOne = ViewBindings.findChildViewById(rootView, id);
                        if (keyValueOne != null) {
                            id = ViewIds.iconView;
                            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
                            if (iconView != null) {
                                id = ViewIds.labelFive;
                                TextView labelFive = ViewBindings.findChildViewById(rootView, id);
                                if (labelFive != null) {
                                    id = ViewIds.labelSix;
                                    TextView labelSix = ViewBindings.findChildViewById(rootView, id);
                                    if (labelSix != null) {
                                        id = ViewIds.keyValueTwo;
                                        KeyValueTextView keyValueTwo = ViewBindings.findChildViewById(rootView, id);
                                        if (keyValueTwo != null) {
                                            id = ViewIds.containerOne;
                                            LinearLayout containerOne = ViewBindings.findChildViewById(rootView, id);
                                            if (containerOne != null) {
                                                id = ViewIds.keyValueThree;
                                                KeyValueTextView keyValueThree = ViewBindings.findChildViewById(rootView, id);
                                                if (keyValueThree != null) {
                                                    id = ViewIds.containerTwo;
                                                    LinearLayout containerTwo = ViewBindings.findChildViewById(rootView, id);
                                                    if (containerTwo != null) {
                                                        id = ViewIds.keyValueFour;
                                                        KeyValueTextView keyValueFour = ViewBindings.findChildViewById(rootView, id);
                                                        if (keyValueFour != null) {
                                                            id = ViewIds.switchView;
                                                            SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
                                                            if (switchView != null) {
                                                                return new KeyValueSettingsBinding(
                                                                        (RelativeLayout) rootView, labelOne, labelTwo, labelThree, labelFour, keyValueOne,  iconView, labelFive, labelSix,
                                                                        keyValueTwo, containerOne, keyValueThree, containerTwo, keyValueFour, switchView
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
        // Reached only when a lookup returned null; id then still holds that lookup's ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
