/*
 * Builds the photo quality setting as one radio group, with a button for each quality value
 * labelled through ImageQualityMapper and the stored value checked. A change writes the new value
 * to AppSettings and reports the chosen label to the analytics tracker.
 */
package screens;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import a6.AppSettings;

import app.analytics.AnalyticsTracker;
import app.order.format.ImageQualityMapper;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.R;

/**
 * The photo quality, opened from the menu's image quality row; behind the settings password while
 * the settings are locked.
 */
public class UnitSettingsFragment extends SettingsScreen {
    /**
     * From original size (0) down to low (3), as ImageQualityMapper names them.
     */
    private static final int[] QUALITIES = {0, 1, 2, 3};

    @Override
    protected int getTitle() {
        return R.string.menuImageQuality;
    }

    @Override
    protected void addContent(LinearLayout content) {
        final AppSettings settings = OrderApp.getPreferences(requireContext());
        final ImageQualityMapper names = new ImageQualityMapper();
        RadioGroup group = new RadioGroup(requireContext());
        for (int quality : QUALITIES) {
            RadioButton button = new RadioButton(requireContext());
            // View ids are the value plus one, since 0 is not a valid id.
            button.setId(quality + 1);
            button.setText(names.convert(quality));
            // The button is checked before the group gets it, so addView records it as the group's
            // checked id. The listener is set only after the loop, so showing the stored value
            // reports no change.
            button.setChecked(quality == settings.getImageQuality());
            group.addView(button);
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // Undoes the id offset: checking the button with id 3 stores quality 2.
            settings.setImageQuality(checkedId - 1);
            OrderApp.getAnalyticsTracker(requireContext()).onSettingChanged(AnalyticsTracker.SettingItem.PHOTO_QUALITY,
                    getString(names.convert(checkedId - 1)));
        });
        content.addView(group);
    }
}
