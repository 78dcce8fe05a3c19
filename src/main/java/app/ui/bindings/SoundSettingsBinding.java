/*
 * Binds the sound settings screen. inflate builds the view tree and hands it to bind, which looks
 * up the back button, the push switch and the sound radio group below the root. Both entry points
 * end in bind, so every binding has all three views and a LinearLayout root.
 */
package app.ui.bindings;

import a6.LayoutIds;
import a6.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

/**
 * Typed references for the sound settings layout; all three child views are required.
 */
public final class SoundSettingsBinding {
    private final LinearLayout rootLayout;

    public final Button backButton;
    public final SwitchCompat pushSwitch;
    public final RadioGroup soundGroup;

    private SoundSettingsBinding(LinearLayout rootLayout, Button backButton, SwitchCompat pushSwitch,
                                 RadioGroup soundGroup) {
        this.rootLayout = rootLayout;
        this.backButton = backButton;
        this.pushSwitch = pushSwitch;
        this.soundGroup = soundGroup;
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates detached and adds to parent only when asked. parent must be non-null if
     * attachToParent is true.
     */
    public static SoundSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToParent false still lets the inflater build the root's layout
        // params from parent, while adding the view depends on the caller's flag. parent may be
        // null when not attaching.
        View root = inflater.inflate(LayoutIds.soundSettings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // A layout whose root is not a LinearLayout, or that lacks one of the views, fails here
        // rather than later.
        return bind(root);
    }

    /**
     * Reports the first missing view by resource name. rootView must be a LinearLayout or the cast
     * throws ClassCastException.
     */
    public static SoundSettingsBinding bind(View rootView) {
        // id keeps the last id tried, so the exception names the first view not found. The order
        // of checks is back button, push switch, sound group.
        int id;
        id = ViewIds.backButton;
        Button backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton != null) {
            id = ViewIds.pushSwitch;
            SwitchCompat pushSwitch = ViewBindings.findChildViewById(rootView, id);
            if (pushSwitch != null) {
                id = ViewIds.soundGroup;
                RadioGroup soundGroup = ViewBindings.findChildViewById(rootView, id);
                if (soundGroup != null) {
                    return new SoundSettingsBinding((LinearLayout) rootView, backButton, pushSwitch, soundGroup);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
