/*
 * Lists the map layers as radio buttons, checks the stored layer, and saves a new choice the
 * moment it is made, logging it to analytics. All buttons are disabled when the settings do not
 * allow the layer to be edited.
 */
package screens;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import a6.AppSettings;

import app.analytics.AnalyticsTracker;
import app.order.format.MapLayerNames;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.R;

/**
 * The map layer, opened from the menu's map layer row.
 */
public class PreferencesFragment extends SettingsScreen {
    /**
     * The layers that MapLayerNames names, in the order shown.
     */
    private static final int[] LAYERS = {0, 12, 1, 2, 3, 4};

    @Override
    protected int getTitle() {
        return R.string.menuMapLayer;
    }

    @Override
    protected void addContent(LinearLayout content) {
        final AppSettings settings = OrderApp.getPreferences(requireContext());
        final MapLayerNames names = new MapLayerNames(requireContext());
        RadioGroup group = new RadioGroup(requireContext());
        for (int layer : LAYERS) {
            RadioButton button = new RadioButton(requireContext());
            // View ids are the value plus one, since 0 is not a valid id.
            button.setId(layer + 1);
            button.setText(names.convert(layer));
            button.setChecked(layer == settings.getLayer());
            button.setEnabled(settings.canEditLayer());
            group.addView(button);
        }
        // The listener is added after the initial checks are set, so building the list neither
        // saves nor logs anything.
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            settings.setLayer(checkedId - 1);
            OrderApp.getAnalyticsTracker(requireContext()).onSettingChanged(AnalyticsTracker.SettingItem.MAP_LAYER, names.convert(checkedId - 1));
        });
        content.addView(group);
    }
}
