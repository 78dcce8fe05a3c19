package screens;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import a6.AppSettings;
import a6.StringIds;

import app.analytics.AnalyticsTracker;
import app.order.format.ImageQualityMapper;
import app.order.format.MapLayerNames;

import com.jalberix.ordermanagement.OrderApp;

/**
 * The map layer and the photo quality. While the settings are locked, each follows its own
 * permission.
 */
public class PreferencesFragment extends SettingsScreen {
    /**
     * The layers that MapLayerNames names, in the order shown.
     */
    private static final int[] LAYERS = {0, 12, 1, 2, 3, 4};
    private static final int[] QUALITIES = {0, 1, 2, 3};

    @Override
    protected int getTitle() {
        return StringIds.preferences;
    }

    @Override
    protected void addContent(LinearLayout content) {
        final AppSettings settings = OrderApp.getPreferences(requireContext());
        final MapLayerNames layerNames = new MapLayerNames(requireContext());
        final ImageQualityMapper qualityNames = new ImageQualityMapper();

        addHeading(content, StringIds.mapLayer);
        RadioGroup layers = new RadioGroup(requireContext());
        for (int layer : LAYERS) {
            layers.addView(createButton(layer, layerNames.convert(layer), layer == settings.getLayer()));
        }
        layers.setOnCheckedChangeListener((group, checkedId) -> {
            int layer = checkedId - 1;
            settings.setLayer(layer);
            OrderApp.getDatabase(requireContext()).onSettingChanged(AnalyticsTracker.SettingItem.MAP_LAYER, layerNames.convert(layer));
        });
        setEnabled(layers, !settings.isLocked() || settings.canEditLayer());
        content.addView(layers);

        addHeading(content, StringIds.photoQuality);
        RadioGroup qualities = new RadioGroup(requireContext());
        for (int quality : QUALITIES) {
            qualities.addView(createButton(quality, getString(qualityNames.convert(quality)), quality == settings.getImageQuality()));
        }
        qualities.setOnCheckedChangeListener((group, checkedId) -> {
            int quality = checkedId - 1;
            settings.setImageQuality(quality);
            OrderApp.getDatabase(requireContext()).onSettingChanged(AnalyticsTracker.SettingItem.PHOTO_QUALITY, getString(qualityNames.convert(quality)));
        });
        setEnabled(qualities, !settings.isLocked() || settings.canEditImageQuality());
        content.addView(qualities);
    }

    /**
     * View ids are the value plus one, since 0 is not a valid id.
     */
    private RadioButton createButton(int value, String text, boolean checked) {
        RadioButton button = new RadioButton(requireContext());
        button.setId(value + 1);
        button.setText(text);
        button.setChecked(checked);
        return button;
    }

    private static void setEnabled(RadioGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(enabled);
        }
    }
}
