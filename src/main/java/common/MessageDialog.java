/*
 * Shows a modal alert with a title, a message and an OK button that only closes it. newInstance
 * stores both texts in the fragment arguments and onCreateDialog reads them back, so the texts
 * survive when the system recreates the fragment.
 */
package common;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A titled message with an OK button. Shown and dismissed under its class name as tag.
 */
public class MessageDialog extends DialogFragment {
    /**
     * Prefixing the keys with the class name keeps them from clashing with other argument keys.
     */
    private static final String ARG_TITLE = MessageDialog.class.getName() + ".arg_title";
    private static final String ARG_MESSAGE = MessageDialog.class.getName() + ".arg_message";

    public static MessageDialog newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
