/*
 * Keeps the files picked for a chat message in an AttachmentAdapter, shown as a horizontal
 * RecyclerView. The adapter's list is the only state, and attaches reads the paths back from it.
 * Every add, clear and remove ends in updateVisibility, which hides the view when it is empty, but
 * only after setHideIfEmpty(true).
 */
package com.jalberix.ordermanagement.ui.support.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.orders3.AttachmentAdapter
import app.util.ViewUtils
import com.jalberix.ordermanagement.model.OrderAttachment
import java.io.File

/**
 * A row of the files picked for the next chat message, each with a remove button. Pictures and
 * other files are told apart by name, as in AttachmentAdapter.
 */
class AttachView(ctx: Context, attrs: AttributeSet?) : RecyclerView(ctx, attrs) {
    private val attachmentAdapter = AttachmentAdapter(true)
    private var hideIfEmpty = false

    init {
        layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
        attachmentAdapter.setListener(RemoveObserver())
        adapter = attachmentAdapter
    }

    /** The picked file paths, in the order they were added. */
    val attaches: List<String>
        get() = attachmentAdapter.attachments.map { it.url }

    fun hasAttaches() = attachmentAdapter.itemCount > 0

    fun setHideIfEmpty(hide: Boolean) {
        hideIfEmpty = hide
        updateVisibility()
    }

    /**
     * Pictures and other files are stored the same way; they are told apart later by the name.
     */
    fun addImage(path: String) = add(path)

    fun addFile(path: String) = add(path)

    fun clear() {
        attachmentAdapter.setAttachments(ArrayList())
        updateVisibility()
    }

    private fun add(path: String) {
        val attachment = OrderAttachment(true)
        // The name is the last path segment, so /sdcard/DCIM/a.jpg gives a.jpg, while the full
        // path is kept as the url.
        attachment.name = File(path).name
        attachment.url = path
        attachmentAdapter.addAttachment(attachment)
        updateVisibility()
    }

    private fun updateVisibility() {
        if (hideIfEmpty) {
            // Once hidden, the view comes back with the next add.
            ViewUtils.setVisible(hasAttaches(), this)
        }
    }

    private inner class RemoveObserver : AttachmentAdapter.Listener() {
        /** The adapter removes the item after this returns, so the check is posted. */
        override fun canRemove(position: Int): Boolean {
            post { updateVisibility() }
            return true
        }
    }
}
