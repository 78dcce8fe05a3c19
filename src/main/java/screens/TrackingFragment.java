/*
 * Edits the tracker host and port, filled in from the stored settings, and saves them only when
 * Save is pressed and both values pass the check. A successful save closes the screen through the
 * activity's back handling. An invalid value shows a toast and keeps the screen open with the
 * entered text.
 */
package screens;

import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import a6.AppSettings;
import app.util.ToastUtils;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.R;

/**
 * The tracker's server: the host and port that queued positions are sent to.
 */
public class TrackingFragment extends SettingsScreen {

    @Override
    protected int getTitle() {
        return R.string.menuTrackerSettings;
    }

    @Override
    protected void addContent(LinearLayout content) {
        final AppSettings settings = OrderApp.getPreferences(requireContext());
        addHeading(content, R.string.trackerHost);
        final EditText host = new EditText(requireContext());
        host.setSingleLine(true);
        host.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        host.setText(settings.getTrackerHost());
        content.addView(host);

        addHeading(content, R.string.trackerPort);
        final EditText port = new EditText(requireContext());
        port.setSingleLine(true);
        port.setInputType(InputType.TYPE_CLASS_NUMBER);
        port.setText(String.valueOf(settings.getTrackerPort()));
        content.addView(port);

        Button save = new Button(requireContext());
        save.setText(R.string.save);
        save.setOnClickListener(v -> {
            // Surrounding spaces are trimmed before both the check and the save.
            String hostValue = host.getText().toString().trim();
            String portValue = port.getText().toString().trim();
            // A port is 1 to 65535; anything else is refused and nothing is saved.
            int portNumber = TextUtils.isDigitsOnly(portValue) && portValue.length() > 0 && portValue.length() <= 5
                    ? Integer.parseInt(portValue) : 0;
            if (hostValue.isEmpty() || portNumber < 1 || portNumber > 65535) {
                ToastUtils.showMessage(getContext(), R.string.errorInvalidTrackerServer);
                return;
            }
            settings.setTrackerHost(hostValue);
            settings.setTrackerPort(portNumber);
            requireActivity().onBackPressed();
        });
        content.addView(save);
    }
}
