/*
 * Shows one order's details and lets the user switch into a confirm or reject editor, then sends
 * that decision. onCreateView reads the order, list position and starting mode from the arguments,
 * builds the toolbar, action buttons, info grid, custom-field grid, attachment list and comment
 * area, and then asks the transport for the order's attachments. The mode field is 0 for viewing,
 * or CONFIRM or REJECT while editing; setMode and handlesBackPress change it, and refreshViews
 * swaps between the read-only panels and the comment editor. The action button checks for a
 * signature when one is required, gets a location (asking for permission first if needed) and
 * calls submitOrderAction. When the update succeeds, onResult uploads the comment attachments and
 * ends through finishWithResult.
 */
package com.jalberix.ordermanagement.ui.main

import app.res.ColorIds
import a6.DimenIds
import a6.DrawableIds
import a6.StringIds
import a6.ThemeIds
import a6.ViewIds
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import app.analytics.AnalyticsTracker
import app.imagepicker.ImagePicker
import app.imagepicker.PickSource
import app.listener.NavigatorHost
import app.listener.SpacingItemDecoration
import app.order.format.OrderStatusHelper
import app.order.nav.BaseFragment
import app.orders.SignatureFragment
import app.orders3.AttachmentAdapter
import adapters.DetailsAdapter
import app.orders3.ItemSpacingDecoration
import adapters.OrderInfoAdapter
import app.ui.bindings.CommentsBinding
import app.util.AppUtils
import app.util.FileUtils
import app.util.Logger
import app.util.OrderFormatter
import app.util.PermissionUtils
import util.TextViewHelper
import app.util.ToastUtils
import util.DialogUtil
import app.util.ViewUtils
import com.jalberix.ordermanagement.FilesUploadService
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.model.OrderAttachment
import com.jalberix.ordermanagement.model.UnitEntity
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.transport.request.OrderAttachmentsRequest
import com.jalberix.ordermanagement.transport.request.UpdateOrderRequest
import com.jalberix.ordermanagement.transport.response.ErrorWithReason
import com.jalberix.ordermanagement.transport.response.OrderAttachmentResponse
import com.jalberix.ordermanagement.transport.task.TransportTask
import com.jalberix.ordermanagement.ui.BaseFragmentActivity
import com.jalberix.ordermanagement.ui.ZoomImageActivity
import com.jalberix.ordermanagement.ui.support.views.CommentView
import com.jalberix.wiatag.core.util.CurrentLocationDetector

/**
 * Displays an order and lets the user confirm or reject it.
 */
class OrderDetailFragment : BaseFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; requireBinding throws outside that
     * window.
     */
    private var binding: CommentsBinding? = null
    /**
     * These three layouts come from the included layout in setupDecisionButtons, and
     * styleActionButton dereferences them with !!, so they must be assigned before
     * updateActionButtons runs.
     */
    private var rejectLayout: FrameLayout? = null
    private var confirmLayout: FrameLayout? = null
    private var callLayout: FrameLayout? = null

    private var layoutManagerInfo: GridLayoutManager? = null
    private var infoAdapter: OrderInfoAdapter? = null
    private var layoutManagerDetails: GridLayoutManager? = null
    private var detailsAdapter: DetailsAdapter? = null
    private var attachmentAdapter: AttachmentAdapter? = null
    /**
     * Holds the id returned by requestOrderAttachments; onResult compares it so that attachment
     * responses for other requests are ignored.
     */
    private var requestId = 0
    private var order: Order? = null
    /**
     * Used for the title number, which adds 1 unless firstWarehouse is set: position 3 gives "4. "
     * and, with firstWarehouse, "3. ".
     */
    private var position = 0
    private var firstWarehouse = false
    /**
     * The last attachment list loaded from the server, after removeMwlAttachments has filtered it
     * in place.
     */
    private var attachments: List<OrderAttachment>? = null
    /**
     * A new instance is created and registered on every onResume and unregistered in onPause.
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private var title: String? = null
    /**
     * 0 means view mode; CONFIRM (1) and REJECT (2) are the two editing modes, which isEditable
     * tests for.
     */
    private var mode = 0
    /**
     * Set by FilePickedListener, then passed to ImagePicker.handleResult, whose return value
     * replaces it.
     */
    private var filePath: String? = null
    /**
     * Assigned in onAttach only when the host context implements OrderActionListener; otherwise it
     * stays null.
     */
    private var callback: OrderActionListener? = null

    /**
     * Returns null for a null or empty path. Otherwise it builds an attachment whose url is the
     * path and whose name is the file name taken from that path.
     */
    private fun createAttachment(filepath: String?): OrderAttachment? {
        if (!TextUtils.isEmpty(filepath)) {
            val attachment = OrderAttachment(true)
            attachment.url = filepath
            attachment.name = FileUtils.getFileName(filepath)
            return attachment
        }
        return null
    }

    /**
     * Lists the reasons stored in preferences as single-choice items. Picking one writes it into
     * rejectReasonText and closes the dialog.
     */
    private fun showRejectReasonDialog() {
        val builder = AlertDialog.Builder(requireActivity(), ThemeIds.alertDialog)
        builder.setTitle(StringIds.rejectReasonsTitle)

        val reasons = OrderApp.getPreferences(requireActivity()).getRejectReasons()

        val items = reasons.toTypedArray()
        // Stays -1 when the current text matches no reason, for example while the hint is shown,
        // so no item starts checked.
        var selectedItem = -1

        for (i in items.indices) {
            // Comparing against the displayed text makes a reopened dialog check the reason chosen
            // before.
            if (items[i] == requireBinding.rejectReasonText.text) {
                selectedItem = i
                break
            }
        }

        builder.setSingleChoiceItems(
            items,
            selectedItem
        ) { dialog: DialogInterface, which: Int ->
            requireBinding.rejectReasonText.text = items[which]
            dialog.dismiss()
        }.setNegativeButton(android.R.string.cancel, null)

        builder.create().show()
    }

    /**
     * Serves both as the action button's click handler and as the location callback: onClick
     * checks the input and starts detection, and onLocationDetected hands the position to
     * submitOrderAction.
     */
    private inner class LocationRequestListener : View.OnClickListener,
        CurrentLocationDetector.LocationDetectorListener {
        override fun onLocationDetected(location: Location?) {
            // A null location leaves the position null, so the order is still submitted, just
            // without coordinates.
            var position: UnitEntity.Position? = null

            if (location != null) {
                position = UnitEntity.Position()
                // x holds the longitude and y the latitude.
                position.x = location.longitude
                position.y = location.latitude
            }

            submitOrderAction(position)
        }

        override fun onClick(v: View) {
            // The signature check runs only in CONFIRM mode; rejecting skips it.
            if (mode == CONFIRM) {
                val prefs = OrderApp.getPreferences(activity!!)

                // Confirmation may require a signature among the attachments.
                if (prefs.isSignatureRequired &&
                    (requireBinding.commentView.attachments.isEmpty() ||
                            !requireBinding.commentView.hasAttachmentNamed("mwl_om_sign_"))
                ) {
                    // Returns before any location request, so nothing is sent until a matching
                    // attachment is added.
                    ToastUtils.showMessage(context, StringIds.signatureRequired)
                    return
                }
            }

            // Without permission the flow continues in onRequestPermissionsResult, which starts
            // detection when permission is granted and otherwise submits without a position.
            if (PermissionUtils.hasLocationPermission(activity)) {
                CurrentLocationDetector()
                    .startDetection(context, this)
            } else {
                PermissionUtils.requestLocationPermission(
                    this@OrderDetailFragment,
                    REQUEST_PERMISSION_LOCATION
                )
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. Call dials the customer, while reject and confirm
     * switch the mode, which shows the editor, and record the choice in analytics.
     */
    private inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                ViewIds.callButton -> {
                    dialCustomer()
                }

                ViewIds.rejectButton -> {
                    setMode(REJECT)
                    OrderApp.getAnalyticsTracker(activity!!)!!.onOrderListAction(
                        AnalyticsTracker.OrderAction.REJECT
                    )
                }

                ViewIds.confirmButton -> {
                    setMode(CONFIRM)
                    OrderApp.getAnalyticsTracker(activity!!)!!.onOrderListAction(
                        AnalyticsTracker.OrderAction.CONFIRM
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * Image attachments open the zoom viewer at the matching index. Other files are downloaded
     * when storage permission is held; otherwise the permission is requested.
     */
    private inner class AttachmentClickListener : AttachmentAdapter.Listener() {
        override fun onAttachmentClick(attachment: OrderAttachment, position: Int, isImage: Boolean) {
            val attachments = attachmentAdapter!!.attachments

            if (isImage) {
                val urls = OrderFormatter.getImageAttachmentUrls(activity, attachments!!, order!!.id)
                var startIndex = position

                // When some attachments have no image url the two lists differ in size, so the
                // adapter position is not an index into urls and countVisibleBefore recomputes it.
                // With three attachments but two urls, for example, the index is recomputed rather
                // than used as is.
                if (urls.size != attachments.size) {
                    startIndex = OrderFormatter.countVisibleBefore(attachments, position)
                }

                ZoomImageActivity.start(context, urls, startIndex, true)
            } else if (PermissionUtils.hasStoragePermission(activity)) {
                AppUtils.downloadAttachment(context, order, attachment)
            } else {
                PermissionUtils.requestStoragePermission(
                    this@OrderDetailFragment,
                    REQUEST_PERMISSION_STORAGE
                )
            }
        }
    }

    /**
     * Only records the path; handleImageResult reads it once the picker returns through
     * onActivityResult.
     */
    private inner class FilePickedListener : ImagePicker.ResultCallback {
        override fun onImageReady(path: String?) {
            filePath = path
        }
    }

    /**
     * Maps each attachment type to a picker: FILE opens the gallery, IMAGE the camera and
     * SIGNATURE the signature screen.
     */
    private inner class CommentListener : CommentView.OnAttachClickListener {
        override fun onAttachClick(type: CommentView.AttachmentType) {
            when (type) {
                CommentView.AttachmentType.FILE -> openGallery()
                CommentView.AttachmentType.IMAGE -> openCamera()
                CommentView.AttachmentType.SIGNATURE -> openSignature()
                else -> {}
            }
        }
    }

    /**
     * Registered only while the fragment is resumed, so it is called only during that time.
     */
    private inner class PreferenceChangeListener : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
            // Recolours the toolbar only for keys that isConnectionKey accepts.
            if (OrderApp.getPreferences(activity!!).isConnectionKey(key)) {
                // Uses the same online or offline colour choice as onResume.
                val color = ContextCompat.getColor(
                    requireContext(),
                    if (AppUtils.isNetworkConnected(activity)) ColorIds.toolbarOnline else ColorIds.toolbarOffline
                )
                setToolbarColor(color)
            }
        }
    }

    /**
     * Handle user's actions with the order.
     */
    interface OrderActionListener {
        /**
         * Ask to collect a signature for the order.
         *
         * @param order     Order object.
         * @param confirmed Whether the order is being confirmed.
         */
        fun onOrderAction(order: Order?, confirmed: Boolean)

        /**
         * Notify that order handling is done.
         */
        fun onActionDone()
    }

    /**
     * Throws when binding is null, that is before onCreateView or after onDestroyView.
     */
    private val requireBinding: CommentsBinding
        get() = binding!!

    /**
     * Needs order to be set already. The adapter starts empty and gets its data in onResult.
     */
    private fun setupAttachmentList() {
        val orderId = order!!.id
        attachmentAdapter = AttachmentAdapter(orderId, false)
        attachmentAdapter!!.setListener(AttachmentClickListener())
        requireBinding.repliesList.adapter = attachmentAdapter

        requireBinding.repliesList.addItemDecoration(
            SpacingItemDecoration(
                resources.getDimensionPixelSize(
                    DimenIds.attachmentSpacing
                ), false, true
            )
        )
    }

    private fun setupDecisionButtons() {
        callLayout = requireBinding.includedLayout.cameraLayout
        rejectLayout = requireBinding.includedLayout.photoLayout
        confirmLayout = requireBinding.includedLayout.signLayout

        val listener = ButtonClickListener()
        callLayout?.setOnClickListener(listener)
        rejectLayout?.setOnClickListener(listener)
        confirmLayout?.setOnClickListener(listener)

        updateActionButtons()
    }

    /**
     * Custom-field grid with two columns on tablets and one on phones. Its copy listener puts a
     * field's value on the clipboard under the field's name and shows a toast.
     */
    private fun setupDetailsList() {
        val columnCount = if (AppUtils.isTablet(activity)) 2 else 1

        detailsAdapter = DetailsAdapter()
        detailsAdapter!!.setCopyListener { name: String, value: String ->
            val clipboard = activity
                ?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText(name, value)
            clipboard?.setPrimaryClip(clip)
            ToastUtils.showMessage(context, requireActivity().getString(StringIds.copiedToClipboard))
        }

        // The decoration and the layout manager use the same column count, so spacing matches the
        // grid.
        layoutManagerDetails = GridLayoutManager(activity, columnCount)
        requireBinding.commentList.addItemDecoration(
            ItemSpacingDecoration(
                ViewUtils.dpToPx(16),
                columnCount
            )
        )
        requireBinding.commentList.setLayoutManager(layoutManagerDetails)
        requireBinding.commentList.setAdapter(detailsAdapter)
        // Must run after detailsAdapter is created, because updateCustomFields dereferences it
        // with !!.
        updateCustomFields()
    }

    private fun setupToolbar() {
        requireBinding.toolbar.setNavigationIcon(DrawableIds.navigationBack)
        requireBinding.toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        val drawable = ViewUtils.getDrawable(requireActivity(), DrawableIds.actionButtonIcon)
        val tintedDrawable = ViewUtils.tintDrawable(
            requireActivity(),
            drawable,
            ColorIds.actionButtonTint
        )
        requireBinding.actionButton.setImageDrawable(tintedDrawable)
        // updateTitle dereferences order, so onCreateView assigns order before calling
        // setupToolbar.
        updateTitle()
    }

    private fun setupInfoList() {
        // The info grid uses three columns on tablets and two on phones. The decoration and layout
        // manager share this count.
        val columnCount = if (AppUtils.isTablet(activity)) 3 else 2
        infoAdapter = OrderInfoAdapter()

        requireBinding.footerList.addItemDecoration(
            ItemSpacingDecoration(
                ViewUtils.dpToPx(16),
                columnCount
            )
        )
        layoutManagerInfo = GridLayoutManager(activity, columnCount)

        requireBinding.footerList.setLayoutManager(layoutManagerInfo)
        requireBinding.footerList.setAdapter(infoAdapter)
        // Loads the current order into the adapter that was just attached.
        refreshInfo()
    }

    /**
     * The description scrolls inside its own TextView. On touch it stops the parent from
     * intercepting events until ACTION_UP, so its own scrolling wins over the outer scroll
     * container. Returning false lets the TextView still handle the event.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupComment() {
        requireBinding.descriptionTextView.setMovementMethod(ScrollingMovementMethod())
        requireBinding.descriptionTextView.setOnTouchListener { v: View, event: MotionEvent ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        requireBinding.commentView.setOnAttachClickListener(CommentListener())
        // The reject-reason row opens the dialog only when reasons are configured; otherwise the
        // tap does nothing.
        requireBinding.rejectReasonLayout.setOnClickListener {
            if (!OrderApp.getPreferences(requireActivity()).getRejectReasons().isNullOrEmpty()) {
                showRejectReasonDialog()
            }
        }
    }

    private val isEditable: Boolean
        get() = mode == CONFIRM || mode == REJECT

    /**
     * In tablet landscape it reports to the host through callback, which does nothing when
     * callback is null. Otherwise it sets RESULT_OK on the activity and finishes it.
     */
    private fun finishWithResult() {
        if (AppUtils.isTabletLandscape(context)) {
            callback?.onActionDone()
        } else {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }

    /**
     * Storing the mode before refreshViews matters, because every visibility choice there reads
     * mode.
     */
    private fun setMode(mode: Int) {
        this.mode = mode
        this.refreshViews()
    }

    /**
     * Analytics records REJECT for any mode other than CONFIRM. The picked path arrives through
     * FilePickedListener and onActivityResult.
     */
    private fun openGallery() {
        val choice = if (this.mode == CONFIRM) AnalyticsTracker.ConfirmChoice.CONFIRM else AnalyticsTracker.ConfirmChoice.REJECT
        OrderApp.getAnalyticsTracker(requireActivity())!!.onConfirmFromSource(
            choice,
            AnalyticsTracker.PhotoSource.GALLERY
        )
        ImagePicker.launchSource(PickSource.GALLERY, this, FilePickedListener())
    }

    private fun openCamera() {
        val choice = if (this.mode == CONFIRM) AnalyticsTracker.ConfirmChoice.CONFIRM else AnalyticsTracker.ConfirmChoice.REJECT
        OrderApp.getAnalyticsTracker(requireActivity())!!.onConfirmFromSource(
            choice,
            AnalyticsTracker.PhotoSource.PHOTO
        )
        ImagePicker.launchSource(PickSource.CAMERA, this, FilePickedListener())
    }

    /**
     * On a phone or in portrait, opens SignatureFragment in a new activity, and the result comes
     * back to onActivityResult under REQUEST_CODE_SIGNATURE. Otherwise the host's onOrderAction
     * takes over.
     */
    private fun openSignature() {
        val choice = if (this.mode == CONFIRM) AnalyticsTracker.ConfirmChoice.CONFIRM else AnalyticsTracker.ConfirmChoice.REJECT
        OrderApp.getAnalyticsTracker(requireActivity())!!.onConfirmFromSource(
            choice,
            AnalyticsTracker.PhotoSource.SIGN
        )

        if (AppUtils.isPhoneOrPortrait(activity)) {
            val orderName = order!!.p!!.n
            val orientation: Int

            // Tablets keep the current portrait or landscape family with sensor rotation, while
            // phones use the orientation from getLockedOrientation.
            if (AppUtils.isTablet(activity)) {
                orientation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                else
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                orientation = AppUtils.getLockedOrientation(activity)
            }

            val confirm = mode == CONFIRM
            BaseFragmentActivity.launchFromFragment(
                this,
                SignatureFragment::class.java,
                SignatureFragment.createArguments(orderName, confirm, orientation),
                REQUEST_CODE_SIGNATURE
            )
        } else {
            callback!!.onOrderAction(order, mode == CONFIRM)
        }
    }

    /**
     * Does nothing when the field p of the order's p object is empty; otherwise it records the
     * click and starts the call.
     */
    private fun dialCustomer() {
        val params = order!!.p!!

        if (!TextUtils.isEmpty(params.p)) {
            OrderApp.getAnalyticsTracker(requireActivity())!!
                .onOrderDetailClick(AnalyticsTracker.DetailClick.CALL)
            OrderFormatter.callOrderPhone(context, order!!)
        }
    }

    /**
     * Lets ImagePicker turn the stored path and the result into a final path, then adds it as an
     * attachment when it is not empty.
     */
    private fun handleImageResult(requestCode: Int, resultCode: Int, data: Intent?) {
        filePath = ImagePicker.handleResult(filePath, activity, requestCode, resultCode, data)

        if (!TextUtils.isEmpty(filePath)) {
            val attachment = createAttachment(filePath)
            requireBinding.commentView.addAttachment(attachment)
        }
    }

    /**
     * Returns early when the fragment is no longer attached, since the location callback can
     * arrive late.
     */
    private fun submitOrderAction(position: UnitEntity.Position?) {
        if (context == null) {
            return
        }

        val reasonText = requireBinding.rejectReasonText.text

        // The selected reject reason goes before the user's comment.
        val reasonPrefix =
            if (reasonText.isNullOrBlank() || reasonText == getString(StringIds.rejectReasonHint)) "" else "$reasonText;"

        // For example, reason "Closed" and comment "back later" give "Closed;back later". A blank
        // reason or the hint text gives just the comment.
        val comment = reasonPrefix + requireBinding.commentView.commentText

        // Confirming is sent even with an empty comment. Rejecting needs either a comment or a
        // reason.
        if (mode == CONFIRM) {
            transport().confirmOrder(order, comment, position)
        } else {
            if (TextUtils.isEmpty(requireBinding.commentView.commentText) && reasonPrefix.isBlank()
            ) {
                ToastUtils.showMessage(context, StringIds.commentRequired)
                return
            }
            transport().rejectOrder(order, comment, position)
        }

        // Reached only after a request is sent; the early returns above leave the keyboard open.
        ViewUtils.hideKeyboard(activity)
    }

    /**
     * Assumes the layout's first child is a TextView. A disabled button gets the disabled colour
     * for both its text and its icon.
     */
    private fun styleActionButton(layout: FrameLayout?, enabled: Boolean, iconRes: Int, tintRes: Int) {
        val textColor = if (enabled) ColorIds.buttonTextEnabled else ColorIds.buttonTextDisabled

        val view = layout!!.getChildAt(0) as TextView
        view.setTextColor(ContextCompat.getColor(requireContext(), textColor))

        val iconTint = if (enabled) tintRes else ColorIds.buttonTextDisabled
        val portrait = AppUtils.isPortrait(activity)
        val drawable = ViewUtils.getTintedDrawable(requireActivity(), iconRes, iconTint)
        // Icon above the text in portrait, to its left otherwise.
        view.setCompoundDrawablesWithIntrinsicBounds(
            if (portrait) null else drawable,
            if (portrait) drawable else null,
            null, null
        )
        // A disabled FrameLayout receives no clicks, so ButtonClickListener is never reached for
        // it.
        layout.isEnabled = enabled
    }

    /**
     * These getters read the fragment arguments each time they are used; onCreateView copies their
     * values into fields.
     */
    private val argFirstWarehouse: Boolean
        get() = requireArguments().getBoolean(ARG_FIRST_WAREHOUSE)

    private val argOrder: Order?
        get() = requireArguments().getSerializable(ARG_ORDER) as Order?

    private val argPosition: Int
        get() = requireArguments().getInt(ARG_POSITION)

    private fun updateActionButtons() {
        // The call button depends on the order having an address. The reject and confirm buttons
        // are disabled for flagged orders.
        val isRestriction = OrderStatusHelper.isFlaggedAny(order)
        // hasAnyPhone alone decides whether the call button is enabled.
        val hasAddress = OrderFormatter.hasAnyPhone(order!!)

        styleActionButton(
            callLayout,
            hasAddress,
            DrawableIds.cameraButtonIcon,
            ColorIds.cameraButtonTint
        )
        styleActionButton(rejectLayout, !isRestriction, DrawableIds.photoButtonIcon, ColorIds.photoButtonTint)
        styleActionButton(confirmLayout, !isRestriction, DrawableIds.signButtonIcon, ColorIds.signButtonTint)
    }

    /**
     * Keeps only entries with a non-empty value whose key is among the configured names, and keeps
     * no entries when the names list is null. For example, {a:"1", b:"", c:"x"} with names [a, b]
     * leaves {a:"1"}. LinkedHashMap keeps the order of the source map.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun updateCustomFields() {
        var details: Map<String, String>? = order?.cf
        val prefs = OrderApp.getPreferences(requireActivity().applicationContext)
        val names = prefs.getCustomFieldNames()

        if (details != null) {
            val filtered: MutableMap<String, String> = LinkedHashMap()
            for ((key, value) in details) {
                if (value.length > 0 && names?.contains(key) ?: false) {
                    filtered[key] = value
                }
            }
            details = filtered
        }

        // With no fields to show, the grid stays hidden in every mode; otherwise it is shown only
        // in view mode.
        if (details == null || details.isEmpty()) {
            ViewUtils.setVisible(
                false,
                requireBinding.commentList,
                requireBinding.scrollView,
                requireBinding.dividerMiddle
            )
        } else {
            ViewUtils.setVisible(
                !isEditable,
                requireBinding.commentList,
                requireBinding.scrollView,
                requireBinding.dividerMiddle
            )
            detailsAdapter!!.setDetails(details)
            infoAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The number prefix is added only when isActive returns false; for example, position 0 without
     * firstWarehouse gives "1. " followed by the order's n.
     */
    private fun updateTitle() {
        val sb = StringBuilder()

        if (!OrderFormatter.isActive(order!!)) {
            sb.append((position + if (firstWarehouse) 0 else 1))
            sb.append(". ")
        }

        sb.append(order!!.n)
        title = sb.toString()
        requireBinding.toolbar.setTitle(title)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshInfo() {
        infoAdapter?.updateOrder(activity, order)
        infoAdapter?.notifyDataSetChanged()
    }

    /**
     * Always sets the address text and shows titleText only when that text is not blank. The
     * description is updated only in view mode.
     */
    private fun updateDetails() {
        ViewUtils.setTextOrEmpty(requireBinding.addressTextView, order?.p?.a ?: "")
        ViewUtils.setVisible(
            !(order?.p?.a ?: "").isBlank(),
            requireBinding.titleText
        )

        if (!isEditable) {
            ViewUtils.setTextOrEmpty(requireBinding.descriptionTextView, order?.p?.d ?: "")
            TextViewHelper.refresh(requireBinding.descriptionTextView)
            ViewUtils.setVisible(
                !(order?.p?.d ?: "").isBlank(),
                requireBinding.dividerBottom,
                requireBinding.dateText
            )
        }
    }

    private fun setToolbarColor(color: Int) {
        requireBinding.toolbar.setBackgroundColor(color)
    }

    /**
     * View mode shows the read-only panels. Editing shows the comment editor and the action
     * button, and the reject-reason row appears only in REJECT mode when reasons are configured.
     */
    private fun refreshViews() {
        ViewUtils.setVisible(
            !isEditable,
            requireBinding.footerList,
            requireBinding.descriptionTextView,
            requireBinding.dateText,
            requireBinding.dividerBottom,
            requireBinding.scrollView,
            requireBinding.commentList,
            requireBinding.dividerMiddle,
            requireBinding.frameContainer,
            requireBinding.dividerTop,
            requireBinding.dividerView,
            requireBinding.includedLayout.root
        )
        ViewUtils.setVisible(
            mode == REJECT && !OrderApp.getPreferences(requireActivity()).getRejectReasons().isNullOrEmpty(),
            requireBinding.rejectReasonLayout
        )
        ViewUtils.setVisible(isEditable, requireBinding.commentView, requireBinding.actionButton)

        if (isEditable) {
            requireBinding.toolbar.setSubtitle(
                if (mode == CONFIRM)
                    StringIds.confirmOrderSubtitle
                else
                    StringIds.rejectOrderSubtitle
            )
            // Orientation stays locked while editing and is unlocked on returning to view mode.
            AppUtils.lockOrientation(activity)
        } else {
            requireBinding.toolbar.setSubtitle("")
            AppUtils.unlockOrientation(activity)
        }

        // This order is needed: the call above shows the custom-field views in view mode without
        // checking whether there are any fields, and updateCustomFields then hides them again when
        // no fields remain.
        updateDetails()
        updateCustomFields()
    }

    val canSend: Boolean
        get() = requireBinding.commentView.canSend()

    /**
     * In an editing mode, back returns to view mode and clears the comment, after a discard dialog
     * when there is something to send, and the press is consumed. In view mode it returns false so
     * the activity handles the press.
     */
    override fun handlesBackPress(): Boolean {
        if (mode != 0) {
            val callback = Runnable {
                mode = 0
                refreshViews()
                requireBinding.commentView.clearComment()
            }

            if (canSend) {
                DialogUtil.showDiscardChangesDialog(requireActivity(), callback)
            } else {
                callback.run()
            }

            return true
        }

        return false
    }

    /**
     * Logs and adds nothing when the path is empty.
     */
    fun handleSignaturePath(path: String?) {
        if (TextUtils.isEmpty(path)) {
            Logger.info("Cannot retrieve the file path")
        } else {
            val attachment = createAttachment(path)
            requireBinding.commentView.addAttachment(attachment)
        }
    }

    /**
     * Attachment responses are taken only when their id matches requestId. removeMwlAttachments
     * works on the same list that attachments refers to, so the stored list is filtered too.
     */
    override fun onResult(request: TransportTask, requestId: Int, response: Any) {
        if (request.isFor(OrderAttachmentsRequest::class.java) &&
            this@OrderDetailFragment.requestId == requestId
        ) {
            val list = (response as OrderAttachmentResponse).attachments!!.toMutableList()
            attachments = list
            OrderFormatter.removeMwlAttachments(list)

            if (AppUtils.isNullOrEmpty(attachments)) {
                attachmentAdapter?.setAttachments(ArrayList())
                ViewUtils.setVisible(false, requireBinding.dividerTop)
            } else {
                attachmentAdapter?.setAttachments(attachments)
                // The top divider is shown only in view mode, in line with refreshViews.
                ViewUtils.setVisible(!(mode == CONFIRM || mode == REJECT), requireBinding.dividerTop)
            }
        }

        // On success the comment attachments are uploaded in the background, flagged with whether
        // this was a confirmation, and the screen then finishes.
        if (request.isFor(UpdateOrderRequest::class.java)) {
            val isConfirmed = mode == CONFIRM

            if (!AppUtils.isNullOrEmpty(requireBinding.commentView.attachments)) {
                FilesUploadService.startUpload(
                    context,
                    order,
                    requireBinding.commentView.attachments,
                    isConfirmed
                )
            }
            finishWithResult()

            // Orders are refreshed only in tablet landscape when the host implements
            // NavigatorHost.
            if (AppUtils.isTabletLandscape(context) && context is NavigatorHost) {
                transport().refreshOrders()
            }
        }
    }

    /**
     * After the base handling, a failed order update shows a radius-specific message when the
     * reason is "UNIT_NOT_IN_RADIUS" and a general failure message otherwise.
     */
    override fun onError(
        request: TransportTask,
        requestId: Int,
        error: ErrorWithReason
    ) {
        super.onError(request, requestId, error)

        if (request.isFor(UpdateOrderRequest::class.java)) {
            if (error.reason == "UNIT_NOT_IN_RADIUS") {
                ToastUtils.showMessage(context, StringIds.unitNotInRadius)
            } else {
                ToastUtils.showMessage(context, StringIds.orderUpdateFailed)
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Codes 10000 and 10001 go to the image handler, and
     * the signature code has its path read from the returned intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                10000, 10001 -> handleImageResult(
                    requestCode,
                    resultCode,
                    data
                )

                REQUEST_CODE_SIGNATURE -> handleSignaturePath(
                    SignatureFragment.getSignaturePath(
                        data
                    )
                )

                else -> {}
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OrderActionListener) {
            callback = context
        }
    }

    /**
     * order, position and firstWarehouse must be read before the setup calls, because those calls
     * dereference them. mode is read afterwards, and refreshViews applies it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CommentsBinding.inflate(layoutInflater)
        order = argOrder
        position = argPosition
        firstWarehouse = argFirstWarehouse

        requireBinding.actionButton.setOnClickListener(LocationRequestListener())

        setupToolbar()
        setupDecisionButtons()
        setupInfoList()
        setupDetailsList()
        setupAttachmentList()
        setupComment()

        mode = requireArguments().getInt(ARG_MODE)
        refreshViews()

        // The id is kept so onResult can match this request's response.
        requestId = transport().requestOrderAttachments(order!!.id)

        return requireBinding.root
    }

    /**
     * Drops the binding so that the views can be released; requireBinding throws after this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        val prefs = OrderApp.getPreferences(requireActivity())
        prefs.unregisterListener(preferenceListener)
    }

    /**
     * Colours the toolbar for the current connection state, then listens for changes while the
     * fragment is resumed.
     */
    override fun onResume() {
        super.onResume()

        val color = ContextCompat.getColor(
            requireContext(),
            if (AppUtils.isNetworkConnected(activity)) ColorIds.toolbarOnline else ColorIds.toolbarOffline
        )
        setToolbarColor(color)

        preferenceListener = PreferenceChangeListener()
        OrderApp.getPreferences(requireActivity()).registerListener(preferenceListener)
    }

    /**
     * When location permission is denied, the order is submitted without a position. Every result,
     * including location ones, is also passed to ImagePicker.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            if (PermissionUtils.isGranted(permissions, grantResults)) {
                CurrentLocationDetector()
                    .startDetection(context, LocationRequestListener())
            } else {
                submitOrderAction(null)
            }
        }
        ImagePicker.onRequestPermissionsResult(
            this,
            FilePickedListener(),
            requestCode,
            permissions,
            grantResults
        )
    }

    companion object {
        private const val CONFIRM = 1
        private const val REJECT = 2
        private const val REQUEST_CODE_SIGNATURE = 2
        private const val REQUEST_PERMISSION_LOCATION = 20001
        private const val REQUEST_PERMISSION_STORAGE = 20002

        /**
         * Argument keys are prefixed with the class to keep them apart from other keys in the
         * bundle.
         */
        private val ARG_ORDER = OrderDetailFragment::class.java.toString() + ".arg_order"
        private val ARG_FIRST_WAREHOUSE = OrderDetailFragment::class.java.name + ".arg_first_warehouse"
        private val ARG_POSITION = OrderDetailFragment::class.java.name + ".arg_position"
        private val ARG_MODE = OrderDetailFragment::class.java.name + ".arg_mode"

        /**
         * Create arguments used as the order holder.
         *
         * @param order          Order that will be displayed.
         * @param firstWarehouse if first warehouse order.
         * @param position       Position of the order in the list.
         * @return Arguments holder.
         */
        @JvmStatic
        fun createArguments(order: Order?, firstWarehouse: Boolean, position: Int): Bundle {
            // Always opens in view mode (0).
            return buildArgs(order, firstWarehouse, position)
        }

        /**
         * A mode of 1 opens the confirm editor, 2 the reject editor, and the default 0 opens view
         * mode.
         */
        fun buildArgs(order: Order?, firstWarehouse: Boolean, position: Int, mode: Int = 0): Bundle {
            val args = Bundle()
            args.putSerializable(ARG_ORDER, order)
            args.putBoolean(ARG_FIRST_WAREHOUSE, firstWarehouse)
            args.putInt(ARG_POSITION, position)
            args.putInt(ARG_MODE, mode)
            return args
        }
    }
}
