/*
 * Prompts for a password in an alert dialog and reports the outcome to a listener given to
 * newInstance. The Cancel button and a cancel such as the back key both reach listener.onCancel.
 * OK calls onPasswordConfirm with the typed text and leaves closing the dialog to the listener.
 * The listener lives only in a field, so it is lost when the system recreates the fragment.
 */
package screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalberix.ordermanagement.R;

/**
 * Asks for the settings password. OK hands the text to the listener, which dismisses the dialog
 * when the password is right; a wrong one leaves it open.
 */
public class PasswordDialogFragment extends DialogFragment {
    private PasswordConfirmListener listener;

    public interface PasswordConfirmListener {
        void onPasswordConfirm(DialogInterface dialog, String password);

        void onCancel(DialogInterface dialog);
    }

    public static PasswordDialogFragment newInstance(PasswordConfirmListener listener) {
        PasswordDialogFragment fragment = new PasswordDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is not kept across recreation, so a recreated dialog closes itself.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        // The password variation masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.hintPassword)
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (listener != null) {
                        listener.onCancel(d);
                    }
                })
                .create();
        // The OK button is wired after show, so a click does not close the dialog by itself.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (listener != null) {
                // The dialog itself is passed so the listener can dismiss it once the password
                // matches.
                listener.onPasswordConfirm(dialog, input.getText().toString());
            }
        }));
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            // The Cancel button dismisses rather than cancels, so it reports through its own
            // handler and not here; each path reports once.
            listener.onCancel(dialog);
        }
    }
}
