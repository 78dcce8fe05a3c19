package util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import common.MessageDialog;

/**
 * Shows and dismisses dialog fragments by tag.
 */
public final class DialogUtil {
    private DialogUtil() {
    }

    /**
     * Does nothing when no dialog fragment is shown under the tag.
     */
    public static void dismissDialog(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * A message already shown is replaced by the new one.
     */
    public static void showMessageDialog(FragmentManager fragmentManager, String title, String message) {
        dismissDialog(fragmentManager, MessageDialog.class.getName());
        MessageDialog.newInstance(title, message).show(fragmentManager, MessageDialog.class.getName());
    }
}
