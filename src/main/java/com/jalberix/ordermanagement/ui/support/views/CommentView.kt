/*
 * A compound view for writing a comment with attachments. Tapping the hint label swaps it for a
 * text input and edit panel. Tapping the overlay hides the keyboard and brings the hint back when
 * the text is blank. Attachments live in an AttachmentAdapter shown in a RecyclerView, whose
 * container is visible only while the adapter has items. The three attach buttons report an
 * AttachmentType to an optional OnAttachClickListener.
 */
package com.jalberix.ordermanagement.ui.support.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.listener.SpacingItemDecoration
import app.orders3.AttachmentAdapter
import a6.DimenIds
import a6.LayoutIds
import a6.ViewIds
import app.util.AppUtils
import app.util.ViewUtils
import com.jalberix.ordermanagement.model.OrderAttachment

class CommentView(ctx: Context, attrs: AttributeSet?):RelativeLayout(ctx, attrs) {
    private lateinit var commentInput: EditText
    private lateinit var commentHint:TextView
    private lateinit var editPanel:View
    private lateinit var overlay: ConstraintLayout
    private lateinit var adapter: AttachmentAdapter
    private lateinit var attachmentList:RecyclerView
    private var attachClickListener:OnAttachClickListener?=null
    private lateinit var attachmentsContainer:FrameLayout



    /**
     * setupViews runs during construction, so every lateinit field is assigned before any public
     * method can be called.
     */
    init {
        setupViews(ctx)
    }
    private fun setupViews(ctx: Context) {
        ViewUtils.inflate(ctx, LayoutIds.comment_view,this)
        commentInput = findViewById(ViewIds.comment_input)
        commentHint = findViewById(ViewIds.comment_hint)
        editPanel = findViewById(ViewIds.edit_panel)
        overlay = findViewById(ViewIds.overlay)
        // The input and edit panel start hidden, so only the hint shows until it is tapped.
        commentInput.visibility = View.INVISIBLE
        editPanel.visibility = View.INVISIBLE
        commentHint.setOnClickListener {
            showCommentInput(ctx, it)
        }
        overlay.setOnClickListener {
            hideCommentInput(ctx, it)
        }
        // Gaining focus by any route shows the editor. Losing focus brings the hint back and hides
        // the panel only when the text is blank. commentInput itself stays visible either way.
        commentInput.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                commentHint.visibility = INVISIBLE
                editPanel.visibility = VISIBLE
                commentInput.visibility = VISIBLE
            } else {
                if (commentInput.text.isNullOrBlank()) {
                    commentHint.visibility = VISIBLE
                    editPanel.visibility = INVISIBLE
                }
            }
        }
        adapter = AttachmentAdapter(true)
        // The observer refreshes the container's visibility after an attachment is removed.
        adapter.setListener(AttachmentAdapterObserver())
        attachmentList = findViewById<RecyclerView>(ViewIds.attachment_list)
        attachmentsContainer = findViewById<FrameLayout>(ViewIds.attachments_container)
        attachmentList.adapter = adapter
        attachmentList.addItemDecoration(
            SpacingItemDecoration(
                resources.getDimensionPixelSize(DimenIds.attachmentSpacing), false, false
            )
        )
        // One handler serves all three buttons and tells them apart by view id.
        val clickHandler = AttachClickHandler()
        findViewById<View>(ViewIds.attach_image).setOnClickListener(clickHandler)
        findViewById<View>(ViewIds.attach_file).setOnClickListener(clickHandler)
        findViewById<View>(ViewIds.attach_signature).setOnClickListener(clickHandler)
        updateAttachmentsVisibility()
    }



    /**
     * Focus is requested first, so the focus listener also hides the hint. Then the soft keyboard
     * is requested with SHOW_IMPLICIT.
     */
    private fun showCommentInput(ctx: Context, v:View) {
        editPanel.visibility = VISIBLE
        commentInput.visibility = VISIBLE
        commentInput.requestFocus()
        val inputMethodManager = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The hint is restored only when the text is blank. Clearing focus then triggers the focus
     * listener, and the keyboard is hidden through the input's window token.
     */
    private fun hideCommentInput(ctx: Context, v:View) {
        if (commentInput.text.isNullOrBlank()) {
            commentHint.visibility = VISIBLE
            editPanel.visibility = INVISIBLE
        }
        commentInput.clearFocus()
        val inputMethodManager = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(commentInput.windowToken, 0)
    }

    /**
     * The attachment is forwarded to the adapter, then visibility is refreshed, so adding the
     * first attachment makes the container appear.
     */
    fun addAttachment(attachment: OrderAttachment?) {
        adapter.addAttachment(attachment)
        updateAttachmentsVisibility()
    }

    /**
     * Empties the text and gives the adapter a new empty list. The visibility of the hint and
     * editor is not changed here.
     */
    fun clearComment() {
        commentInput.setText("")
        adapter.setAttachments(ArrayList())
        updateAttachmentsVisibility()
    }

    /**
     * Uses a substring match, so "scan" matches "scan_01.jpg". An empty list returns false. A null
     * name throws NullPointerException once at least one attachment exists.
     */
    fun hasAttachmentNamed(name: String?): Boolean {
        for (attachment in attachments) {
            if (attachment.name.contains(name!!)) {
                return true
            }
        }
        return false
    }

    val attachments: List<OrderAttachment>
        get() = adapter.attachments

    val commentText: String
        get() = commentInput.text.toString()

    /**
     * When AppUtils.isNullOrEmpty reports no attachments, sending needs non-empty text.
     * TextUtils.isEmpty checks only length, so spaces alone pass. With any attachment it returns
     * true.
     */
    fun canSend() = if (AppUtils.isNullOrEmpty(attachments))
        !TextUtils.isEmpty(commentInput.text)
    else true



    /**
     * Visibility follows adapter.itemCount: 0 items hides the container, and 1 or more shows it.
     */
    fun updateAttachmentsVisibility() {
        val show = adapter.itemCount > 0
        ViewUtils.setVisible(show, attachmentsContainer)
    }

    fun setOnAttachClickListener(listener: OnAttachClickListener?) {
        attachClickListener = listener
    }

    private inner class AttachClickHandler : OnClickListener {
        override fun onClick(v: View) {
            // Clicks do nothing while no listener is set. An unknown id falls through the when
            // without a call.
            val listener = attachClickListener ?: return
            when (v.id) {
                ViewIds.attach_image -> listener.onAttachClick(AttachmentType.IMAGE)
                ViewIds.attach_file -> listener.onAttachClick(AttachmentType.FILE)
                ViewIds.attach_signature -> listener.onAttachClick(AttachmentType.SIGNATURE)
            }
        }
    }

    private inner class AttachmentAdapterObserver : AttachmentAdapter.Listener() {
        private fun refresh() {
            updateAttachmentsVisibility()
        }

        /**
         * The removal is always allowed. The refresh is posted to the view's message queue, so the
         * visibility check runs after this call returns, not before the adapter changes its list.
         */
        override fun canRemove(i: Int): Boolean {
            post(Runnable { this.refresh() })
            return true
        }
    }

    enum class AttachmentType {
        IMAGE,
        FILE,
        SIGNATURE
    }

    interface OnAttachClickListener {
        fun onAttachClick(type: AttachmentType)
    }


}
