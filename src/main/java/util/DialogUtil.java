/*
 * Static helpers for dialogs. One is a confirm/cancel alert that runs a callback only on confirm;
 * the others keep message dialogs under one fragment tag, so a new message first dismisses the
 * previous one.
 */
package util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalberix.ordermanagement.R;

import common.MessageDialog;

/**
 * The app's dialogs: the discard-changes question and messages shown as dialog fragments by tag.
 */
public final class DialogUtil {
    /**
     * Private, so the class is never instantiated.
     */
    private DialogUtil() {
    }

    /**
     * Asks whether unsaved changes may be dropped; onDiscard runs only when the user agrees.
     */
    public static void showDiscardChangesDialog(Activity activity, final Runnable onDiscard) {
        // The cancel button has no listener and only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.discardChanges)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onDiscard.run())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Does nothing when no dialog fragment is shown under the tag.
     */
    public static void dismissDialog(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // Any other fragment under the tag is left alone. Allowing state loss lets this run after
        // the activity's state is saved, where a plain dismiss would throw.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * A message already shown is replaced by the new one.
     */
    public static void showMessageDialog(FragmentManager fragmentManager, String title, String message) {
        // Both calls use the class name as the tag, so the lookup finds the dialog that the
        // previous call showed.
        dismissDialog(fragmentManager, MessageDialog.class.getName());
        MessageDialog.newInstance(title, message).show(fragmentManager, MessageDialog.class.getName());
    }
}
