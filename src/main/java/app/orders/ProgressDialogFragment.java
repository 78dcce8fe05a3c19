/*
 * Wraps an indeterminate, non-cancelable progress dialog in a dialog fragment whose message
 * travels in the argument bundle, so instances should come from newInstance.
 */
package app.orders;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    public static final String ARG_MESSAGE = ProgressDialogFragment.class.getName() + "ArgMessage";

    public static DialogFragment newInstance(String msg) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading the message from the arguments rather than a field keeps it across fragment
        // recreation; getArguments returns null if newInstance was bypassed.
        String message = getArguments().getString(ARG_MESSAGE);
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
