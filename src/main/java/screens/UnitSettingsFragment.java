package screens;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import a6.AppSettings;
import a6.StringIds;

import app.order.format.MeasureConverter;

import com.jalberix.ordermanagement.OrderApp;

/**
 * The units that lengths, volumes and weights are shown in. Behind the settings password while
 * the settings are locked.
 */
public class UnitSettingsFragment extends SettingsScreen {
    /**
     * Labels in the order of MeasureConverter.MeasurementSystem, whose codes are 0 to 3 in that
     * order.
     */
    private static final int[] SYSTEM_LABELS = {StringIds.measurementSi, StringIds.measurementUs,
            StringIds.measurementImperial, StringIds.measurementSiUsGallons};

    @Override
    protected int getTitle() {
        return StringIds.unitSettings;
    }

    @Override
    protected void addContent(LinearLayout content) {
        final AppSettings settings = OrderApp.getPreferences(requireContext());
        addHeading(content, StringIds.measurementSystem);
        RadioGroup group = new RadioGroup(requireContext());
        for (MeasureConverter.MeasurementSystem system : MeasureConverter.MeasurementSystem.values()) {
            RadioButton button = new RadioButton(requireContext());
            button.setId(system.ordinal() + 1);
            button.setText(SYSTEM_LABELS[system.ordinal()]);
            button.setChecked(system.ordinal() == settings.getMeasurementSystem());
            group.addView(button);
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> settings.setMeasurementSystem(checkedId - 1));
        content.addView(group);
    }
}
