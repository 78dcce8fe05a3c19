/*
 * Runs an order chat screen: a message list, an input box, and an attachment strip fed by the
 * camera or a file picker. Requests go out through transport(), and onResult and onError route
 * each outcome into ChatAdapter. ChatAdapter keeps separate history, sending and failed lists and
 * merges them into items in that order. Older history is paged in by swipe refresh, and newer
 * messages are read from the last stored time. A local sync broadcast either reads at once or,
 * when the screen is not started, sets needsReload so that onStart reads later.
 */
package app.chat

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.AnalyticsTracker
import app.order.data.MessageStore
import app.order.nav.BaseFragment
import app.ui.bindings.AttachmentsListBinding
import app.util.AlertUtils
import app.util.AppUtils
import app.util.FileUtils
import app.util.Logger
import app.util.OrderFormatter
import app.util.UiUtils
import app.util.ViewUtils
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.model.Message
import com.jalberix.ordermanagement.transport.request.HistoryMessagesRequest
import com.jalberix.ordermanagement.transport.request.ReadMessagesRequest
import com.jalberix.ordermanagement.transport.request.SendMessageRequest
import com.jalberix.ordermanagement.transport.request.UnitRequest
import com.jalberix.ordermanagement.transport.response.ErrorWithReason
import com.jalberix.ordermanagement.transport.response.MessagesResponse
import com.jalberix.ordermanagement.transport.response.SendMessageResponse
import com.jalberix.ordermanagement.transport.task.TransportTask
import com.jalberix.ordermanagement.ui.support.views.ChatAttachView
import app.res.ColorIds
import a6.DrawableIds
import a6.LayoutIds
import a6.StringIds
import a6.ViewIds
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedList

class ChatFragment : BaseFragment() {

    /**
     * Set in onCreateView, so every view access in this class must come after that call.
     */
    private lateinit var binding: AttachmentsListBinding
    /**
     * Created in setupList and reused by restoreList, so any adapter call made before setupList
     * fails on the uninitialized property.
     */
    private lateinit var adapter: ChatAdapter
    /**
     * Holds the path returned by captureImage while the camera runs. A successful camera result
     * consumes it and clears it.
     */
    private var cameraPath: String? = null
    /**
     * Debounce for the send button. It is true for one second after a tap, and taps during that
     * window are ignored.
     */
    var isSending: Boolean = false
    private var preferencesListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    /**
     * Set by SyncReceiver when a sync arrives while the screen is not started. onStart then reads
     * messages once and clears it.
     */
    private var needsReload = false
    private val syncReceiver: BroadcastReceiver = SyncReceiver()

    /**
     * The result map is keyed by the permission that was asked for. A grant of either storage
     * permission opens the picker, and a denial does nothing.
     */
    private val storagePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result[Manifest.permission.READ_EXTERNAL_STORAGE] == true || result[Manifest.permission.READ_MEDIA_IMAGES] == true) {
            AppUtils.pickImage(fileLauncher, this)
        }
    }

    /**
     * A granted camera permission launches the capture and keeps the returned path for
     * handleActivityResult.
     */
    private val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            cameraPath = AppUtils.captureImage(cameraLauncher, this)
        }
    }

    /**
     * Both launchers pass a request code into handleActivityResult, so a single method resolves
     * the path for both sources.
     */
    val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleActivityResult(REQUEST_CAMERA, result.resultCode, result.data)
    }

    private val filePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleActivityResult(REQUEST_FILE, result.resultCode, result.data)
    }

    /**
     * Read-only alias of the picker launcher, passed to AppUtils.pickImage.
     */
    val fileLauncher: ActivityResultLauncher<Intent> get() = filePickerLauncher

    /**
     * The camera path comes from the stored cameraPath, and the file path comes from
     * FileUtils.getPath on the returned Uri. A resolved path is added as an image or as a plain
     * file, depending on isImageFile. A canceled result, an empty camera path or an unresolved
     * file path leaves path empty, so nothing is added and visibility is not touched.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var path = ""
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA && !TextUtils.isEmpty(cameraPath)) {
                val capturedPath = cameraPath
                // Cleared before use so a later camera result cannot add the same capture again.
                cameraPath = null
                path = capturedPath ?: ""
            }

            if (requestCode == REQUEST_FILE) {
                // The picker's Uri is read from the result intent, which is required to be
                // non-null here.
                val uri = data!!.data
                val filePath = FileUtils.getPath(activity, uri)
                if (TextUtils.isEmpty(filePath)) {
                    Logger.info("Cannot retrieve the file path")
                } else {
                    path = filePath!!
                }
            }
        }
        if (!TextUtils.isEmpty(path)) {
            if (AppUtils.isImageFile(path)) {
                binding.attachView.addImage(path)
            } else {
                binding.attachView.addFile(path)
            }
            updateAttachVisibility()
        }
    }

    /**
     * Each incoming message whose uuid is still pending is dropped from the sending list and the
     * pending uuids. This keeps the local copy from sitting beside the server's copy, which
     * appendMessages adds next.
     */
    private fun removeConfirmedMessages(messages: List<Message>) {
        for (message in messages) {
            if (adapter.pendingUuids.contains(message.uuid)) {
                val index = adapter.indexOfUuid(adapter.sendingMessages, message.uuid)
                adapter.pendingUuids.remove(message.uuid)
                adapter.sendingMessages.removeAt(index)
            }
        }
    }

    private fun postSendingReset() {
        // Posted on the main looper even when onClick then returns early for empty input, so the
        // guard always lifts after one second.
        Handler(Looper.getMainLooper()).postDelayed({ isSending = false }, 1000)
    }

    private fun onHistoryLoaded(response: MessagesResponse) {
        // Stops the swipe spinner that RefreshListener's request started.
        binding.refreshLayout.isRefreshing = false
        val messages = response.messages
        adapter.prependMessages(messages)
    }

    /**
     * Order matters here. First the file keys are stored, or earlier ones applied when this
     * response has none. Then confirmed sends leave the sending list, and only after that are the
     * messages appended to history.
     */
    private fun onMessagesRead(response: MessagesResponse) {
        val messages = response.messages
        adapter.setPendingRemovals(response.fileKeys)
        removeConfirmedMessages(messages)
        adapter.appendMessages(messages)
    }

    private fun updateAttachVisibility() {
        ViewUtils.setVisible(binding.attachView.hasAttaches(), binding.attachView)
    }

    /**
     * timeTo is the current epoch second plus 600, a ten-minute margin ahead of now. For example,
     * now 1000 gives timeTo 1600.
     */
    private fun requestMessages() {
        val messageStore = MessageStore.getInstance(activity)
        // Asks only for messages newer than the last stored one. For example, a last time of 41
        // gives timeFrom 42.
        val timeFrom = messageStore.getLastMessageTime() + 1
        val timeTo = System.currentTimeMillis() / 1000 + 600

        transport().readMessages(timeFrom, timeTo)
    }

    private fun setToolbarColor(color: Int) {
        binding.toolbar.setBackgroundColor(color)
    }

    /**
     * On API 23 to 32 the picker needs READ_EXTERNAL_STORAGE, and on API 33 and above it needs
     * READ_MEDIA_IMAGES. Below 23, or when the permission is already held, the picker opens
     * directly. Otherwise the permission request is launched, and its callback opens the picker on
     * grant.
     */
    private inner class AttachClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ViewUtils.hideKeyboard(requireActivity())
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 23 && sdk < 33) {
                if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    storagePermissionLauncher.launch(listOf(Manifest.permission.READ_EXTERNAL_STORAGE).toTypedArray())
                    return
                }
            } else if (sdk >= 33 && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                storagePermissionLauncher.launch(listOf(Manifest.permission.READ_MEDIA_IMAGES).toTypedArray())
                return
            }
            AppUtils.pickImage(fileLauncher, this@ChatFragment)
        }
    }

    private inner class CameraClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ViewUtils.hideKeyboard(activity)
            // No runtime check is made below API 23, so the camera starts at once there.
            val needsPermission = Build.VERSION.SDK_INT >= 23 && (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            if (needsPermission) {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            } else {
                cameraPath = AppUtils.captureImage(cameraLauncher, this@ChatFragment)
            }
        }
    }

    private inner class SendClickListener : View.OnClickListener {
        /**
         * Non-empty text counts as one item and each attachment as one more. Text plus one
         * attachment gives 2, so the batch path runs. Text alone, or a single attachment without
         * text, gives 1, so sendSingle runs.
         */
        private fun isBatch(): Boolean {
            return (if (TextUtils.isEmpty(binding.messageInput.text)) 0 else 1) + binding.attachView.attaches.size > 1
        }

        /**
         * Every message is built and added as pending first, and the list is rebuilt once. Only
         * then is each send request issued and tracked. Its result is matched back by uuid in
         * onResult or onError.
         */
        private fun sendWithAttachments(text: String) {
            val messages = ArrayList<Message>()
            var timestamp = System.currentTimeMillis() / 1000

            if (!TextUtils.isEmpty(text)) {
                // Post-increment spaces the timestamps one second apart in send order. With t =
                // 500, the text gets 500 and two attachments get 501 and 502.
                val message = Message.createLocalTextMessage(text, timestamp++)!!
                messages.add(message)
                adapter.addPending(message)
                OrderApp.getAnalyticsTracker(activity!!)!!.onChatAction(AnalyticsTracker.ChatAction.SEND_TEXT)
            }

            if (binding.attachView.hasAttaches()) {
                for (attach in binding.attachView.attaches) {
                    val message = Message.createLocalFileMessage(attach, timestamp++)!!
                    messages.add(message)
                    adapter.addPending(message)
                    OrderApp.getAnalyticsTracker(activity!!)!!.onChatAction(AnalyticsTracker.ChatAction.SEND_FILE)
                }
            }

            adapter.rebuildItems()
            adapter.notifyDataSetChanged()

            for (message in messages) {
                trackRequest(transport().sendMessage(message))
            }
        }

        /**
         * Text takes precedence over attachments here. Without text, a message is built from the
         * first attachment. At most one message is created, pending, sent and shown.
         */
        private fun sendSingle(text: String) {
            val timestamp = System.currentTimeMillis() / 1000
            var message: Message? = null
            if (!TextUtils.isEmpty(text)) {
                message = Message.createLocalTextMessage(text, timestamp)
                OrderApp.getAnalyticsTracker(activity!!)!!.onChatAction(AnalyticsTracker.ChatAction.SEND_TEXT)
            } else if (binding.attachView.hasAttaches()) {
                // Only the first attachment is sent here. isBatch routes every case with more
                // than one item to the batch path.
                message = Message.createLocalFileMessage(binding.attachView.attaches[0], timestamp)
                OrderApp.getAnalyticsTracker(activity!!)!!.onChatAction(AnalyticsTracker.ChatAction.SEND_FILE)
            }

            // Null only when both the text and the attachments are empty, a case onClick already
            // returns on.
            if (message != null) {
                adapter.addPending(message)
                trackRequest(transport().sendMessage(message))
                adapter.rebuildItems()
                adapter.notifyDataSetChanged()
            }
        }

        /**
         * The reset timer is scheduled before the guard is set. An empty-input tap still returns
         * with the guard on until the timer fires. After a send, the input and the attachment
         * strip are cleared and the list scrolls down.
         */
        override fun onClick(v: View) {
            if (isSending) {
                return
            }
            postSendingReset()
            isSending = true
            // The predicate trims leading and trailing characters with codes up to the space
            // character, so control characters go too.
            val text = binding.messageInput.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(text) && !binding.attachView.hasAttaches()) {
                return
            }
            if (isBatch()) {
                sendWithAttachments(text)
            } else {
                sendSingle(text)
            }
            binding.messageInput.setText("")
            binding.attachView.clear()
            scrollToBottomLater()
        }
    }

    /**
     * Selection jumps to the end 100 ms after the call and again 200 ms after that. The second
     * jump applies after any layout that followed the first.
     */
    fun scrollToBottomLater() {
        Handler(Looper.getMainLooper()).postDelayed({
            binding.messageList.setSelection(adapter.items.size)
            Handler(Looper.getMainLooper()).postDelayed({ binding.messageList.setSelection(adapter.items.size) }, 200)
        }, 100)
    }

    /**
     * Sending and failed messages are tracked both as lists and as uuid collections, which bind
     * reads to label rows. Each change rebuilds items from history, then sending, then failed. The
     * adapter methods move a message between lists rather than copy it.
     */
    private inner class ChatAdapter : BaseAdapter() {

        /**
         * File keys from a read response, held until a later response without keys applies them to
         * history.
         */
        private var pendingRemovals: Set<String>? = null

        val failedUuids = HashSet<String>()
        /**
         * Mirrors sendingMessages by uuid. bindTime shows the sending label for these.
         */
        val pendingUuids = ArrayList<String>()

        val historyMessages = ArrayList<Message>()
        val sendingMessages = ArrayList<Message>()
        val failedMessages = ArrayList<Message>()
        /**
         * Derived only by rebuildItems. Positions in the list view index into it.
         */
        val items = LinkedList<Message>()

        /**
         * Read before new rows are added, so the auto-scroll choice reflects where the user was.
         */
        private val isAtBottom: Boolean
            get() = binding.messageList.lastVisiblePosition == items.size - 1

        /**
         * After the page is prepended, selection moves to the page size so the previous top row
         * stays in view. With 30 new messages, the old first row is now at index 30.
         */
        fun prependMessages(messageEntities: List<Message>) {
            // Messages a read showed before the first page came are not added twice.
            historyMessages.addAll(0, messageEntities.filter { it !in historyMessages })
            rebuildItems()
            notifyDataSetChanged()
            binding.messageList.setSelection(messageEntities.size)
        }

        /**
         * A null list is ignored. The scroll-down card shows only when the user was not at the
         * bottom, and the list follows new rows only when the user was at the bottom. For example,
         * history [a, b, c] with list [b, c] is skipped as already present.
         */
        fun appendMessages(list: List<Message>?) {
            if (list == null) {
                return
            }
            val autoScroll = isAtBottom
            // Skip a batch that is already at the end of the history
            if (!(historyMessages.size >= list.size && historyMessages.takeLast(list.size) == list)) {
                ViewUtils.setVisible(!autoScroll, binding.cardView)
                // A confirmed send is in history already, so the server's copy of it is not added again.
                historyMessages.addAll(list.filter { it !in historyMessages })
                rebuildItems()
                notifyDataSetChanged()
                if (autoScroll) {
                    binding.messageList.setSelection(items.size)
                }
            }
        }

        /**
         * Index -1 means the message is not in the sending list. It is still recorded as failed
         * and shown.
         */
        fun markFailed(message: Message, index: Int) {
            if (index != -1) {
                sendingMessages.removeAt(index)
                pendingUuids.remove(message.uuid)
            }
            failedMessages.add(message)
            failedUuids.add(message.uuid)
            rebuildItems()
            notifyDataSetChanged()
        }

        /**
         * Nothing is rebuilt here, so callers call rebuildItems and notifyDataSetChanged after
         * adding.
         */
        fun addPending(message: Message) {
            sendingMessages.add(message)
            pendingUuids.add(message.uuid)
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            // Ids are positions, so they change whenever items is rebuilt.
            return position.toLong()
        }

        /**
         * This ordering puts failed messages last and in-flight ones just after history.
         */
        fun rebuildItems() {
            items.clear()
            items.addAll(historyMessages)
            items.addAll(sendingMessages)
            items.addAll(failedMessages)
        }

        fun clearAll() {
            // Empties every list and uuid set. Rows on screen stay until the next
            // notifyDataSetChanged.
            failedUuids.clear()
            pendingUuids.clear()
            historyMessages.clear()
            sendingMessages.clear()
            failedMessages.clear()
            items.clear()
        }

        /**
         * A fresh view gets a new ViewHolder, and a recycled one reuses its tag. Binding the last
         * row hides the scroll-down card, since the user has reached the bottom.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = ViewUtils.obtainView(context, convertView, LayoutIds.chatMessageItem)
            if (convertView == null) {
                view.tag = ViewHolder(view)
            }
            val message = items[position]
            val holder = view.tag as ViewHolder
            holder.bind(message, position)
            if (position == items.size - 1) {
                ViewUtils.setVisible(false, binding.cardView)
            }
            return view
        }

        /**
         * A non-null set, even an empty one, replaces the stored keys. Null applies any stored
         * keys and then drops them.
         */
        fun setPendingRemovals(pending: Set<String>?) {
            if (pending == null) {
                if (!AppUtils.isNullOrEmpty(pendingRemovals)) {
                    applyPendingRemovals()
                }
            } else {
                pendingRemovals = pending
            }
        }

        /**
         * The search runs from the end, so it returns the last match, or -1 when nothing matches.
         */
        fun indexOfUuid(source: List<Message>, uuid: String?): Int {
            var i = source.size - 1
            while (i >= 0) {
                if (source[i].uuid == uuid) {
                    return i
                }
                i--
            }
            return -1
        }

        /**
         * Moves a failed message back to sending. A message not found in the failed list is still
         * added as sending.
         */
        fun markRetrying(message: Message) {
            val failedIndex = indexOfUuid(failedMessages, message.uuid)
            if (failedIndex != -1) {
                failedMessages.removeAt(failedIndex)
                failedUuids.remove(message.uuid)
            }
            sendingMessages.add(message)
            pendingUuids.add(message.uuid)
            rebuildItems()
            notifyDataSetChanged()
        }

        /**
         * An unknown uuid, such as one already removed by removeConfirmedMessages, is ignored. A
         * known one moves to the end of history.
         */
        fun confirmSent(uuid: String?) {
            val index = indexOfUuid(sendingMessages, uuid)
            if (index != -1) {
                val message = sendingMessages[index]
                sendingMessages.removeAt(index)
                pendingUuids.remove(uuid)
                historyMessages.add(message)
                rebuildItems()
                notifyDataSetChanged()
            }
        }

        fun applyPendingRemovals() {
            // For each stored uuid, the last matching history entry is removed and missing ones
            // are skipped. Items are not rebuilt here, so the change appears at the next rebuild.
            pendingRemovals?.let { removals ->
                for (uuid in removals) {
                    val index = indexOfUuid(historyMessages, uuid)
                    if (index == -1) continue
                    historyMessages.removeAt(index)
                }
                pendingRemovals = null
            }
        }

        /** Manual ViewHolder pattern. */
        private inner class ViewHolder(v: View) {
            private val outgoingRoot: View = v.findViewById(ViewIds.outgoingRoot)
            private val incomingRoot: View = v.findViewById(ViewIds.incomingRoot)
            private val outgoingTextBlock: View = v.findViewById(ViewIds.outgoingTextBlock)
            private val incomingTextBlock: View = v.findViewById(ViewIds.incomingTextBlock)
            private val topDivider: View = v.findViewById(ViewIds.topDivider)
            private val bottomDivider: View = v.findViewById(ViewIds.bottomDivider)
            private val outgoingText: TextView = v.findViewById(ViewIds.outgoingText)
            private val outgoingTime: TextView = v.findViewById(ViewIds.outgoingTime)
            private val incomingText: TextView = v.findViewById(ViewIds.incomingText)
            private val incomingTime: TextView = v.findViewById(ViewIds.incomingTime)
            private val outgoingAttaches: ChatAttachView = v.findViewById(ViewIds.outgoingAttaches)
            private val incomingAttaches: ChatAttachView = v.findViewById(ViewIds.incomingAttaches)

            /**
             * Caps attachment width at the fragment root's width as measured when the holder is
             * built.
             */
            init {
                val width = requireView().width
                outgoingAttaches.setMaxWidth(width)
                incomingAttaches.setMaxWidth(width)
            }

            private fun bindAttachments(parentView: View, attachView: ChatAttachView, message: Message) {
                // Sets the files when the message has any, and otherwise hides the whole side's
                // root.
                if (!AppUtils.isNullOrEmpty(message.filesUris)) {
                    attachView.setFiles(message.filesUris)
                } else {
                    ViewUtils.setVisible(false, parentView)
                }
            }

            private fun bindTime(message: Message) {
                // Failed beats sending, and sending beats the formatted time. A uuid in both sets
                // shows FAILED.
                outgoingTime.text = if (failedUuids.contains(message.uuid)) {
                    "FAILED"
                } else {
                    if (pendingUuids.contains(message.uuid)) getString(StringIds.sending)
                    else OrderFormatter.formatDateOrTime(message.time, activity)
                }
            }

            /**
             * A message is outgoing when params.fromDriver equals 1. An outgoing row shows either
             * attachments or text, never both. An incoming row can show both. The top divider
             * appears only on the first row and the bottom divider only on the last.
             */
            fun bind(message: Message, position: Int) {
                val outgoing = message.params.fromDriver == 1
                val hasAttachments = !AppUtils.isNullOrEmpty(message.filesUris)
                ViewUtils.setVisible(outgoing, outgoingRoot)
                ViewUtils.setVisible(!outgoing, incomingRoot)
                if (outgoing) {
                    bindTime(message)
                    ViewUtils.setVisible(hasAttachments, outgoingAttaches)
                    ViewUtils.setVisible(!hasAttachments, outgoingTextBlock)
                    if (hasAttachments) {
                        bindAttachments(outgoingRoot, outgoingAttaches, message)
                    } else {
                        val text = message.params.text
                        outgoingText.text = text
                        UiUtils.styleText(outgoingText)
                    }
                } else {
                    incomingTime.text = OrderFormatter.formatDateOrTime(message.time, activity)
                    ViewUtils.setVisible(hasAttachments, incomingAttaches)
                    val text = message.params.text
                    ViewUtils.setVisible(!TextUtils.isEmpty(text), incomingTextBlock)
                    if (hasAttachments) {
                        bindAttachments(incomingRoot, incomingAttaches, message)
                    }
                    if (!TextUtils.isEmpty(text)) {
                        incomingText.text = text
                        UiUtils.styleText(incomingText)
                    }
                }
                ViewUtils.setVisible(position == 0, topDivider)
                ViewUtils.setVisible(position == items.size - 1, bottomDivider)
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AttachmentsListBinding.inflate(inflater, container, false)
        if (AppUtils.isPhoneOrPortrait(activity)) {
            binding.toolbar.setNavigationIcon(DrawableIds.navigationBack)
            binding.toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        }
        binding.messageList.setOnItemClickListener(ItemClickListener())
        binding.refreshLayout.setOnRefreshListener(RefreshListener())
        binding.attachView.setHideIfEmpty(true)
        binding.sendButton.setOnClickListener(SendClickListener())
        binding.cameraButton.setOnClickListener(CameraClickListener())
        binding.attachButton.setOnClickListener(AttachClickListener())
        binding.cardView.setOnClickListener(ScrollDownClickListener())
        if (AppUtils.isTablet(activity)) {
            val portrait = AppUtils.isPortrait(activity)
            // On a tablet held in portrait, the activity is locked to sensor portrait.
            if (portrait) {
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        }
        needsReload = false
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(syncReceiver, IntentFilter("com.jalberix.ordermanagement.ACTION_SYNC_MESSAGES"))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onCreateView, so a recreated view does not receive each
        // broadcast twice.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(syncReceiver)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume. A new listener is made on each resume and removed on each pause.
        OrderApp.getPreferences(requireActivity()).unregisterListener(preferencesListener)
    }

    override fun onResume() {
        super.onResume()
        // The toolbar color reflects connectivity at resume time, and PreferencesListener keeps it
        // current afterwards.
        setToolbarColor(UiUtils.getColor(requireContext(), if (AppUtils.isNetworkConnected(activity)) ColorIds.toolbarOnline else ColorIds.toolbarOffline))
        preferencesListener = PreferencesListener()
        OrderApp.getPreferences(requireActivity()).registerListener(preferencesListener)
    }

    override fun onStart() {
        super.onStart()
        // Set before the needsReload check, so a sync arriving from here on reads at once.
        isStarted = true
        if (needsReload) {
            requestMessages()
            needsReload = false
        }
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
    }

    /**
     * Requests are routed by type. A send response's content is the uuid that confirmSent looks
     * up. A UnitRequest result triggers a read only while the network is connected.
     */
    override fun onResult(request: TransportTask, code: Int, result: Any) {
        if (request.isFor(SendMessageRequest::class.java)) {
            val response = result as SendMessageResponse
            adapter.confirmSent(response.getContent())
        }
        if (request.isFor(HistoryMessagesRequest::class.java)) {
            onHistoryLoaded(result as MessagesResponse)
        }
        if (request.isFor(ReadMessagesRequest::class.java)) {
            onMessagesRead(result as MessagesResponse)
        }
        if (request.isFor(UnitRequest::class.java) && AppUtils.isNetworkConnected(activity)) {
            requestMessages()
        }
    }

    /**
     * On tablets, in-flight and failed messages are dropped so only history is rebuilt. The
     * existing adapter is then reattached.
     */
    override fun restoreList(view: View) {
        if (AppUtils.isTablet(context)) {
            adapter.failedUuids.clear()
            adapter.failedMessages.clear()
            adapter.sendingMessages.clear()
            adapter.pendingUuids.clear()
            adapter.rebuildItems()
        }
        binding.messageList.adapter = adapter
        updateAttachVisibility()
    }

    /**
     * 300 ms later, the first history page of 30 is loaded up to ten minutes ahead of now. When
     * online, new messages are read too.
     */
    override fun setupList(view: View) {
        adapter = ChatAdapter()
        binding.messageList.adapter = adapter
        Handler(Looper.getMainLooper()).postDelayed({
            transport().loadHistory(System.currentTimeMillis() / 1000 + 600, 30, true)
            if (AppUtils.isNetworkConnected(activity)) {
                requestMessages()
            }
        }, 300)
    }

    /**
     * Only send errors are handled. The code is shown in an alert, and the message moves to failed
     * if it is still in the sending list.
     */
    override fun onError(request: TransportTask, code: Int, error: ErrorWithReason) {
        if (request.isFor(SendMessageRequest::class.java)) {
            val message = String.format("[Chat] Error code: %d", error.code)
            AlertUtils.show(context, message)
            val uuid = (request as SendMessageRequest).uuid
            val index = adapter.indexOfUuid(adapter.sendingMessages, uuid)
            if (index != -1) {
                val model = adapter.sendingMessages[index]
                adapter.markFailed(model, index)
            }
        }
    }

    /**
     * Tapping a failed row moves it back to sending and sends it again. Other rows ignore taps.
     */
    private inner class ItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            val message = adapter.items[position]
            if (adapter.failedUuids.contains(message.uuid)) {
                adapter.markRetrying(message)
                val request = transport().sendMessage(message)
                trackRequest(request)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Requests 30 older messages before the oldest history time. With empty history, it asks from
     * now and passes true as the third argument, as first loads do.
     */
    private inner class RefreshListener : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            val timeout = if (adapter.historyMessages.isEmpty()) {
                System.currentTimeMillis() / 1000
            } else {
                adapter.historyMessages[0].time
            }
            transport().loadHistory(timeout, 30, adapter.historyMessages.isEmpty())
        }
    }

    private inner class ScrollDownClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Index historyMessages.size is the first row after history, which is the first
            // sending row, or the end.
            binding.messageList.setSelection(adapter.historyMessages.size)
            ViewUtils.setVisible(false, binding.cardView)
        }
    }

    private inner class PreferencesListener : SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Only connection-related keys recolor the toolbar, online or offline as the network now
         * stands.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
            if (OrderApp.getPreferences(activity!!).isConnectionKey(key)) {
                val color = resources.getColor(if (AppUtils.isNetworkConnected(activity)) ColorIds.toolbarOnline else ColorIds.toolbarOffline)
                setToolbarColor(color)
            }
        }
    }

    private inner class SyncReceiver : BroadcastReceiver() {
        /**
         * A missing is_push extra counts as a push. A non-push broadcast wipes the adapter and
         * reloads the first history page, whose result then prepends and redraws. Either way, new
         * messages are read now, or on the next onStart if the screen is not started.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val isPush = intent.getBooleanExtra("is_push", true)
            if (!isPush) {
                adapter.clearAll()
                val timeout = System.currentTimeMillis() / 1000 + 600
                transport().loadHistory(timeout, 30, true)
            }
            if (isStarted) {
                requestMessages()
            } else {
                needsReload = true
            }
        }
    }

    companion object {
        /**
         * Internal codes passed to handleActivityResult to tell the camera result from the picker
         * result.
         */
        private const val REQUEST_CAMERA = 0
        private const val REQUEST_FILE = 1
        private val ARG_TITLE = ChatFragment::class.java.toString() + ".arg_title"
        private val ARG_STATUS = ChatFragment::class.java.toString() + ".arg_status"
        /**
         * Shared by every instance through the companion, and written only by onStart and onStop.
         */
        var isStarted: Boolean = false
            private set
    }
}
