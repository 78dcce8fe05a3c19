package app.util

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.R
import app.orders.ProgressDialogFragment

/**
 * Popup menus and small dialogs of the order screens.
 */
object UiHelper {
    private val PROGRESS_TAG = ProgressDialogFragment::class.java.name

    /**
     * The actions of one order row: confirm and reject unless the order is flagged (hasMenu), call
     * when it has a phone number, and navigate.
     */
    @JvmStatic
    fun showPopupMenu(anchor: View, listener: PopupMenu.OnMenuItemClickListener, phoneLinked: Boolean, hasMenu: Boolean) {
        val popup = PopupMenu(anchor.context, anchor)
        val menu = popup.menu
        if (!hasMenu) {
            menu.add(0, R.id.actionConfirm, 0, R.string.actionConfirm)
            menu.add(0, R.id.actionReject, 1, R.string.actionReject)
        }
        if (phoneLinked) {
            menu.add(0, R.id.actionCall, 2, R.string.actionCall)
        }
        menu.add(0, R.id.actionNavigate, 3, R.string.actionNavigate)
        popup.setOnMenuItemClickListener(listener)
        popup.show()
    }

    /**
     * Lets the driver pick one of the order's two phone numbers, then opens the dialer with it.
     */
    @JvmStatic
    fun showCopyDialog(context: Context?, phone: String, phone2: String) {
        if (context == null) return
        val phones = arrayOf(phone, phone2)
        AlertDialog.Builder(context)
            .setItems(phones) { dialog, which ->
                dialog.dismiss()
                ViewUtils.callPhone(context, phones[which])
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * A blocking progress dialog over the fragment until dismissProgress.
     */
    @JvmStatic
    fun showProgress(fragment: Fragment, messageRes: Int) {
        ProgressDialogFragment.newInstance(fragment.getString(messageRes))
            .show(fragment.childFragmentManager, PROGRESS_TAG)
    }

    @JvmStatic
    fun dismissProgress(fragment: Fragment) {
        if (!fragment.isAdded) return
        val dialog = fragment.childFragmentManager.findFragmentByTag(PROGRESS_TAG) as DialogFragment?
        dialog?.dismissAllowingStateLoss()
    }
}
