/*
 * Shows four labelled, selectable values, read when the screen is built: the app version, server
 * address, driver id and unit id. Each row is a heading from addHeading followed by the value's
 * text.
 */
package screens;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import a6.AppSettings;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.R;

/**
 * What the support team asks for: the app version, the server, the driver and the unit.
 */
public class SupportFragment extends SettingsScreen {

    @Override
    protected int getTitle() {
        return R.string.menuSupport;
    }

    @Override
    protected void addContent(LinearLayout content) {
        AppSettings settings = OrderApp.getPreferences(requireContext());
        String version;
        try {
            PackageInfo info = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            // The version name is followed by the version code in parentheses.
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version row shows empty.
            version = "";
        }
        addRow(content, R.string.appVersion, version);
        addRow(content, R.string.hintServerAddress, settings.getServerUrl());
        addRow(content, R.string.driverId, String.valueOf(settings.getDriverId()));
        addRow(content, R.string.unitId, settings.getUnitId());
    }

    private void addRow(LinearLayout content, int labelRes, String value) {
        addHeading(content, labelRes);
        TextView valueView = new TextView(requireContext());
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Being selectable lets the user copy the value.
        valueView.setTextIsSelectable(true);
        valueView.setText(value);
        content.addView(valueView);
    }
}
