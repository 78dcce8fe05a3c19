/*
 * Drives the drawer menu: it shows ringtone, map layer and image quality settings, navigation
 * rows, and a panel that controls a background location tracker service tied to a unit ID and
 * password kept in AppSettings. Unit data comes in through onResult for a UnitRequest. When the
 * credentials change, unsent locations for the old unit are either sent under the old credentials
 * through PacketSender or cleared from DatabaseManager, and only then is the new unit stored and
 * its saved MessageStore state applied. onError for that request clears the credentials and turns
 * the switch off. The settings field is set in onCreateView, and the other members read it with
 * !!.
 */
package com.jalberix.ordermanagement.ui.drawer

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import app.analytics.AnalyticsTracker
import app.orders.ThemedFragment
import app.ui.bindings.KeyValueSettingsBinding
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.tracker.WiaTagServiceImpl
import com.jalberix.ordermanagement.transport.request.UnitRequest
import com.jalberix.ordermanagement.transport.response.ErrorWithReason
import com.jalberix.ordermanagement.transport.response.UnitResponse
import com.jalberix.ordermanagement.transport.task.TransportTask
import com.jalberix.ordermanagement.ui.main.HomeActivity
import com.jalberix.wiatag.core.model.LocationEntity
import com.jalberix.wiatag.core.connection.AuthData
import com.jalberix.wiatag.core.connection.PacketSender
import com.jalberix.wiatag.core.connection.PacketSenderHandler
import com.jalberix.wiatag.core.connection.PositionalData
import com.jalberix.wiatag.core.database.DatabaseListener
import com.jalberix.wiatag.core.database.DatabaseManager
import a6.AppSettings
import a6.StringIds
import a6.ViewIds
import app.order.data.MessageStore
import app.order.format.ImageQualityMapper
import app.order.format.MapLayerNames
import app.order.format.RingtoneNameMapper
import screens.PasswordDialogFragment
import screens.PreferencesFragment
import app.ui.sound.SoundSettingsFragment
import screens.SupportFragment
import screens.TrackingFragment
import screens.UnitSettingsFragment
import app.util.AccessUtils
import app.util.AppUtils
import app.util.ToastUtils
import app.util.ViewUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each sub-screen opens by adding a fragment to ViewIds.fragmentContainer of the host activity,
 * not by replacing this one.
 */
class MenuFragment : ThemedFragment() {

    /**
     * Inflated in onCreateView. Every view access goes through it, so no member may touch it
     * before that call.
     */
    private lateinit var binding: KeyValueSettingsBinding
    /**
     * A fresh listener is created on each onStart and removed in onStop, so last-seen updates
     * arrive only while the fragment is started.
     */
    private var databaseListener: DatabaseListener? = null
    private var settings: AppSettings? = null
    /**
     * Set by the first handled UnitRequest error and reset by any UnitResponse. Its value is
     * passed to clearSessionData on logout.
     */
    private var unitRequestFailed = false
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it lives as long as the
     * fragment's view.
     */
    private val connectionErrorReceiver: BroadcastReceiver = ConnectionErrorReceiver()

    /**
     * settings must be assigned before setupViews and restoreTrackerState, because both read it
     * with !!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = KeyValueSettingsBinding.inflate(inflater, container, false)
        val context = requireContext()
        settings = OrderApp.getPreferences(context)
        setupViews()
        restoreTrackerState()

        val filter = IntentFilter().apply {
            addAction("com.jalberix.wiatag.BG_ERROR")
        }
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver. Only broadcasts
        // sent from inside the app reach it.
        ContextCompat.registerReceiver(requireContext(), connectionErrorReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        return binding.root
    }

    override fun getBackgroundView(): View {
        return requireView().findViewById(ViewIds.menuBackground)
    }

    /**
     * Registered here rather than in onCreateView, so the last-seen label is not updated from the
     * database while the fragment is stopped.
     */
    override fun onStart() {
        super.onStart()
        databaseListener = LocationUpdateListener()
        DatabaseManager.getInstance(context).addListener(databaseListener)
    }

    override fun onStop() {
        super.onStop()
        DatabaseManager.getInstance(context).removeListener(databaseListener)
    }

    /**
     * The key checks are independent, so each row whose key check matches is refreshed and the
     * rest are left as they were.
     */
    override fun onPrefKeyChanged(key: String) {
        if (settings!!.isRingtoneKey(key)) {
            val ringtone = RingtoneNameMapper().convert(settings!!.ringtone)
            binding.ringtoneItem.setValue(ringtone.toInt())
        }
        if (settings!!.isLayerKey(key)) {
            binding.mapLayerItem.setValue(MapLayerNames(activity).convert(settings!!.layer))
        }
        if (settings!!.isImageQualityKey(key)) {
            val quality = ImageQualityMapper().convert(settings!!.imageQuality)
            binding.imageQualityItem.setValue(quality.toInt())
        }
        // A lock change can alter every editable row, so all enabled states are recomputed.
        if (settings!!.isLockKey(key)) {
            updateControlsEnabled()
        }
        if (settings!!.isConnectionKey(key)) {
            // The support row is enabled and visible only while a network connection exists, and
            // it is rechecked on every connection-key change.
            binding.supportItem.isEnabled = AppUtils.isNetworkConnected(requireActivity())
            ViewUtils.setVisible(AppUtils.isNetworkConnected(activity), binding.supportItem)
        }
    }

    /**
     * Only UnitRequest results are handled. The response is cast to UnitResponse without a check,
     * so a result for that request must carry one.
     */
    override fun onResult(task: TransportTask, taskId: Int, response: Any) {
        if (task.isFor(UnitRequest::class.java)) {
            unitRequestFailed = false
            val unit = (response as UnitResponse).unit

            showDriverInfo(unit.driverName, unit.nm)

            val oldUnitId = settings!!.unitId
            val oldPassword = settings!!.unitPassword
            val newUnitId = unit.unitId
            val newPassword = unit.unitPassword

            // The tracker service stops when the new unit is empty or when either the ID or the
            // password differs. For example, old "12"/"a" against new "12"/"b" stops it, while
            // identical values keep it running.
            if (TextUtils.isEmpty(newUnitId) || oldUnitId != newUnitId || oldPassword != newPassword) {
                stopWiaTagService()
            }

            // The old values are read with !!, so the stored unit ID and password must be non-null
            // here. The stop above runs before any queued-packet handling.
            checkCredentialsChanged(oldUnitId!!, oldPassword!!, newUnitId, newPassword)
        }
    }

    override fun onError(task: TransportTask, taskId: Int, error: ErrorWithReason) {
        if (task.isFor(UnitRequest::class.java)) {
            val code = error.code
            // Only the first error with one of these two codes is handled. Later ones are ignored
            // until a UnitResponse clears unitRequestFailed.
            if ((code == -5 || code == 7) && !unitRequestFailed) {
                unitRequestFailed = true
                // With a stored unit, the saved last time is reset, and queued unsent locations
                // are either sent under the unit's own credentials or, when none exist, the
                // database is wiped.
                if (!TextUtils.isEmpty(settings!!.unitId)) {
                    val trackerStarted = settings!!.isWiatagStarted()
                    // The tracker's started flag is passed on as the sync argument for the
                    // MessageStore write.
                    updateLastLocationTime(trackerStarted)

                    val dbManager = DatabaseManager.getInstance(context)
                    // Only whether the result is non-empty matters, as in hasQueuedPackets.
                    val unsent = dbManager.queryUnsent(1)
                    if (unsent.size > 0) {
                        val unitId = settings!!.unitId
                        val unitPassword = settings!!.unitPassword
                        // A null handler makes sendAuthPacket use its default handler, so nothing
                        // is chained after this send.
                        sendAuthPacket(unitId, unitPassword, null)
                    } else {
                        DatabaseManager.getInstance(context).clearAll(null)
                    }
                }
                binding.unitNameLabel.text = ""

                // The unit's credentials are cleared only after they have been read above.
                settings!!.clearUnitCredentials()
                ViewUtils.setVisible(false, requireView().findViewById(ViewIds.trackerPanel))
                binding.trackerSwitch.isChecked = false
            }
        }
    }

    /**
     * Undoes the registration made in onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activity?.unregisterReceiver(connectionErrorReceiver)
    }

    /**
     * Request code 98 is the one that startTracking and its rationale dialog use.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, results: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, results)
        if (requestCode == 98) {
            if (results.isNotEmpty() && results[0] == PackageManager.PERMISSION_GRANTED) {
                // On a grant, startTracking runs again and re-checks both permissions, so it may
                // raise the next request, such as background location on Q and later, before
                // tracking starts.
                startTracking()
            }
            if (results.isNotEmpty() && results[0] == PackageManager.PERMISSION_DENIED) {
                // Unchecking the switch fires TrackerSwitchListener with false, which stops the
                // service and saves the not-started flag.
                binding.trackerSwitch.isChecked = false
            }
        }
    }

    // ---------------- Private ----------------

    private fun checkCredentialsChanged(oldUnitId: String, oldPassword: String, newUnitId: String?, newPassword: String?) {
        // Branches for a changed ID. Old "A" with queued packets: send them as "A", and
        // UnitChangeHandler clears the queue and then applies the new unit. Old "" with nothing
        // queued: apply directly. Any other mix: clear the database, then apply. If only the
        // password changed, apply directly. If nothing changed, do nothing.
        val newUnitIdValue = newUnitId ?: ""
        if (oldUnitId != newUnitIdValue) {
            val hasUnsent = hasQueuedPackets()
            if (!TextUtils.isEmpty(oldUnitId) && hasUnsent) {
                sendAuthPacket(oldUnitId, oldPassword, UnitChangeHandler(oldUnitId, oldPassword, newUnitId, newPassword))
            } else if (TextUtils.isEmpty(oldUnitId) && !hasUnsent) {
                applyUnitCredentials(oldUnitId, oldPassword, newUnitId, newPassword)
            } else {
                DatabaseManager.getInstance(context).clearAll {
                    postCredentialChange(oldUnitId, oldPassword, newUnitId, newPassword)
                }
            }
        } else if (oldPassword != (newPassword ?: "")) {
            applyUnitCredentials(oldUnitId, oldPassword, newUnitId, newPassword)
        }
    }

    private fun postCredentialChange(oldUnitId: String, oldPassword: String, newUnitId: String?, newPassword: String?) {
        // applyUnitCredentials touches views, so the clearAll callback's work is posted to the UI
        // thread.
        requireActivity().runOnUiThread {
            applyCredentialChange(oldUnitId, oldPassword, newUnitId, newPassword)
        }
    }

    private fun applyCredentialChange(oldUnitId: String, oldPassword: String, newUnitId: String?, newPassword: String?) {
        applyUnitCredentials(oldUnitId, oldPassword, newUnitId, newPassword)
    }

    /**
     * Reports whether the database holds at least one unsent location.
     */
    private fun hasQueuedPackets(): Boolean {
        val dbManager = DatabaseManager.getInstance(context)
        return dbManager.queryUnsent(1).size > 0
    }

    /**
     * Does nothing unless the ID or the password differs. Otherwise the new values are stored
     * first, and the view is then rebuilt from them.
     */
    private fun applyUnitCredentials(oldUnitId: String?, oldPassword: String?, newUnitId: String?, newPassword: String?) {
        if (oldUnitId != newUnitId || oldPassword != newPassword) {
            settings!!.unitId = newUnitId
            settings!!.unitPassword = newPassword
            // An empty new unit hides the tracker panel, drops its credentials and turns the switch
            // off.
            if (TextUtils.isEmpty(newUnitId)) {
                ViewUtils.setVisible(false, requireView().findViewById(ViewIds.trackerPanel))
                settings!!.clearUnitCredentials()
                binding.trackerSwitch.isChecked = false
            } else {
                // A saved login state for the new unit restores its last-seen time and started
                // flag. If that state was started, the service is started again and the switch
                // mirrors it.
                val store = MessageStore.getInstance(context)
                val state = store.getLoginState(newUnitId)
                if (state != null) {
                    updateLastSeen(state.lastTime)
                    settings!!.setWiatagStarted(state.isWiatagStarted)
                    if (state.isWiatagStarted) {
                        WiaTagServiceImpl.start(context)
                    }
                    ViewUtils.setVisible(true, requireView().findViewById(ViewIds.trackerPanel))
                    binding.trackerSwitch.isChecked = state.isWiatagStarted
                } else {
                    // With no saved state, the last-seen label is hidden and the switch is
                    // unchecked, and the tracker panel's visibility is left as it was.
                    updateLastSeen(0L)
                    binding.trackerSwitch.isChecked = false
                }
            }
        }
    }

    /**
     * All menu rows share one click listener, which dispatches on the view ID.
     */
    private fun setupViews() {
        val clicks = MenuClickListener()

        binding.ringtoneItem.setValueVisibility(View.VISIBLE)
        val ringtone = RingtoneNameMapper().convert(settings!!.ringtone)
        binding.ringtoneItem.setValue(ringtone.toInt())
        binding.ringtoneItem.setOnClickListener(clicks)

        binding.mapLayerItem.setValueVisibility(View.VISIBLE)
        binding.mapLayerItem.setValue(MapLayerNames(activity).convert(settings!!.layer))
        binding.mapLayerItem.setOnClickListener(clicks)

        binding.imageQualityItem.setValueVisibility(View.VISIBLE)
        val quality = ImageQualityMapper().convert(settings!!.imageQuality)
        binding.imageQualityItem.setValue(quality.toInt())
        binding.imageQualityItem.setOnClickListener(clicks)

        binding.trackerSettingsItem.setOnClickListener(clicks)
        binding.logoutItem.setOnClickListener(clicks)

        // The help row appears only when AppUtils.hasCustomUrl() is true.
        ViewUtils.setVisible(AppUtils.hasCustomUrl(), binding.helpItem)
        binding.helpItem.setOnClickListener(clicks)

        binding.supportItem.setOnClickListener(clicks)
        ViewUtils.setVisible(AppUtils.isNetworkConnected(activity), binding.supportItem)

        // Tracker settings are shown only when access is granted and a unit ID is stored.
        val hasUnit = AccessUtils.isAccessGranted() && !TextUtils.isEmpty(settings!!.unitId)
        ViewUtils.setVisible(hasUnit, binding.trackerSettingsItem)

        // Runs last, because it overrides the enabled state of rows set up above according to the
        // lock.
        updateControlsEnabled()
    }

    /**
     * Shows the tracker container only when a unit ID exists, and brings the running service in
     * line with the saved started flag.
     */
    private fun restoreTrackerState() {
        val hasUnitId = !TextUtils.isEmpty(settings!!.unitId)
        if (hasUnitId) {
            ViewUtils.setVisible(true, binding.trackerContainer)
            // When isMaskEnabled is true, the sync requirement is cleared, and the last-seen time
            // and started flag are taken from MessageStore's saved state for this unit.
            if (settings!!.isMaskEnabled) {
                settings!!.setRequiresSync(false)
                val store = MessageStore.getInstance(context)
                val state = store.getLoginState(settings!!.unitId)
                if (state != null) {
                    updateLastSeen(state.lastTime)
                    settings!!.setWiatagStarted(state.isWiatagStarted)
                }
            }

            val dbManager = DatabaseManager.getInstance(context)
            val callback = LastLocationCallback()
            // The result arrives later in LastLocationCallback, which writes the label on the UI
            // thread.
            dbManager.fetchLastAsync(callback)

            val trackerStarted = settings!!.isWiatagStarted()
            // Starts the service if the flag says started but it is not running, and stops it in
            // the opposite case. If the two already agree, nothing changes.
            if (trackerStarted && !AppUtils.isServiceRunning(context, WiaTagServiceImpl::class.java)) {
                WiaTagServiceImpl.start(context)
            } else if (!settings!!.isWiatagStarted() && AppUtils.isServiceRunning(context, WiaTagServiceImpl::class.java)) {
                stopWiaTagService()
            }
        } else {
            ViewUtils.setVisible(false, binding.trackerContainer)
        }
        // The switch is set before its listener is attached, so restoring the state does not start
        // or stop tracking by itself.
        binding.trackerSwitch.isChecked = settings!!.isWiatagStarted()
        binding.trackerSwitch.setOnCheckedChangeListener(TrackerSwitchListener())
    }

    private fun formatTime(time: Long): String {
        // Gives a two-digit day and month, a four-digit year, then 24-hour time, in the device's
        // default time zone. Locale.US fixes the digits.
        val format = SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.US)
        val timestamp = Date(time)
        return format.format(timestamp)
    }

    private fun openUnitSettingsScreen() {
        // With a token set and the menu locked, a password dialog is shown instead, and its
        // listener opens the same screen once the password is valid.
        if (!TextUtils.isEmpty(settings!!.token) && settings!!.isLocked) {
            val dialog = PasswordDialogFragment.newInstance(UnitSettingsUnlockListener())
            dialog.show(childFragmentManager, PasswordDialogFragment::class.java.name)
            return
        }
        requireActivity().supportFragmentManager.beginTransaction()
            .add(ViewIds.fragmentContainer, UnitSettingsFragment(), UnitSettingsFragment::class.java.name)
            .commit()
    }

    private fun openHelpScreen() {
        // Casts the host to HomeActivity, so this only works when the fragment sits in that
        // activity.
        val activity = activity as HomeActivity?
        activity!!.openRoutesDrawer()
        OrderApp.getAnalyticsTracker(requireActivity())!!.onHelpAction(AnalyticsTracker.HelpAction.HELP)
        AppUtils.openHelpPage(getActivity())
    }

    private fun openSupportScreen() {
        requireActivity().supportFragmentManager.beginTransaction()
            .add(ViewIds.fragmentContainer, SupportFragment(), SupportFragment::class.java.name)
            .commit()
    }

    private fun performLogout() {
        // Logout is recorded in analytics first, then the host clears the session and learns
        // whether the last unit request failed.
        OrderApp.getAnalyticsTracker(requireActivity())!!.onHelpAction(AnalyticsTracker.HelpAction.LOGOUT)
        val activity = activity as HomeActivity?
        activity!!.clearSessionData(unitRequestFailed)
    }

    private fun openTrackingScreen() {
        requireActivity().supportFragmentManager.beginTransaction()
            .add(ViewIds.fragmentContainer, TrackingFragment(), TrackingFragment::class.java.name)
            .commit()
    }

    private fun openSoundSettingsScreen() {
        requireActivity().supportFragmentManager.beginTransaction()
            .add(ViewIds.fragmentContainer, SoundSettingsFragment(), SoundSettingsFragment::class.java.name)
            .commit()
    }

    /**
     * Tracking starts only once the location permissions are granted. Each missing permission ends
     * this call with a request, and onRequestPermissionsResult calls back in here.
     */
    private fun startTracking() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val hasFine = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
            if (hasFine != PackageManager.PERMISSION_GRANTED) {
                val hasBackground = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                // The rationale dialog requests fine location under code 98 whether it is
                // confirmed or cancelled.
                if (hasBackground != PackageManager.PERMISSION_GRANTED) {
                    val dialog = AlertDialog.Builder(requireActivity())
                        .setMessage(StringIds.locationPermissionRationale)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 98)
                        }
                        .setOnCancelListener { requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 98) }
                        .create()
                    dialog.show()
                }
                return
            }
            // From Android Q on, background location is a separate runtime permission and is
            // requested on its own after fine location is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), 98)
                return
            }
        }
        // Analytics is recorded, the service is started and the started flag is persisted, in that
        // order.
        OrderApp.getAnalyticsTracker(requireActivity())!!.onSwitchChanged(AnalyticsTracker.SwitchSetting.TRACKER_MODE, true)
        WiaTagServiceImpl.start(context)
        settings!!.setWiatagStarted(true)
    }

    private fun openPreferences() {
        requireActivity().supportFragmentManager.beginTransaction()
            .add(ViewIds.fragmentContainer, PreferencesFragment(), PreferencesFragment::class.java.name)
            .commit()
    }

    /**
     * An empty unit ID sends nothing, and the handler is never called. checkCredentialsChanged
     * only passes UnitChangeHandler with a non-empty old ID.
     */
    private fun sendAuthPacket(unitId: String, password: String, handler: PacketSenderHandler?) {
        if (!TextUtils.isEmpty(unitId)) {
            val flags = PositionalData(true, true, true, true, null, null, false, false)
            val host = settings!!.trackerHost
            val port = settings!!.trackerPort
            // The host and port come from settings at the moment the packet is sent.
            val data = AuthData(host, port, unitId, password, false, false, 0)
            val actualHandler = handler ?: object : PacketSenderHandler() {
                private val databaseManager = DatabaseManager.getInstance(context)
            }
            PacketSender.sendPacket(context, data, flags, actualHandler)
        }
    }

    /**
     * An empty driver name leaves the previous label in place. A null vehicle leaves its label,
     * but an empty string clears it.
     */
    private fun showDriverInfo(driver: String?, vehicle: String?) {
        if (!TextUtils.isEmpty(driver)) {
            binding.driverNameLabel.text = driver
        }
        if (vehicle != null) {
            binding.unitNameLabel.text = vehicle
        }
    }

    private fun updateLastSeen(timeMillis: Long) {
        // 0 stands for no known time and hides the label.
        if (timeMillis != 0L) {
            ViewUtils.setVisible(true, binding.lastTimeLabel)
            binding.lastTimeLabel.text = formatTime(timeMillis)
        } else {
            ViewUtils.setVisible(false, binding.lastTimeLabel)
        }
    }

    private fun stopWiaTagService() {
        // Only a running service is stopped, so calling this while the service is idle does
        // nothing.
        if (AppUtils.isServiceRunning(context, WiaTagServiceImpl::class.java)) {
            WiaTagServiceImpl.stop(context)
        }
    }

    private fun saveLastLocationTime(time: Long) {
        // Reads the unit ID from freshly loaded preferences rather than the settings field, and
        // saves nothing when it is empty.
        val context = requireContext()
        val unitId = OrderApp.getPreferences(context).unitId
        if (!TextUtils.isEmpty(unitId)) {
            MessageStore.getInstance(context).setLastTime(unitId, time, true)
        }
    }

    private fun updateLastLocationTime(sync: Boolean) {
        val context = requireContext()
        val unitId = OrderApp.getPreferences(context).unitId
        if (!TextUtils.isEmpty(unitId)) {
            val store = MessageStore.getInstance(context)
            // The write to MessageStore runs on a new thread, off the caller's thread, and sets
            // the unit's saved time to 0.
            Thread {
                store.setLastTime(unitId, 0L, sync)
            }.start()
        }
    }

    private fun updateControlsEnabled() {
        // While locked, each row follows its own permission, and the tracker switch and tracker
        // settings row share canEditTracker. While unlocked, every row is enabled.
        val locked = settings!!.isLocked
        if (locked) {
            binding.ringtoneItem.isEnabled = settings!!.canEditRingtone()
            binding.mapLayerItem.isEnabled = settings!!.canEditLayer()
            binding.imageQualityItem.isEnabled = settings!!.canEditImageQuality()
            binding.trackerSwitch.isEnabled = settings!!.canEditTracker()
            binding.trackerSettingsItem.isEnabled = settings!!.canEditTracker()
        } else {
            binding.ringtoneItem.isEnabled = true
            binding.mapLayerItem.isEnabled = true
            binding.imageQualityItem.isEnabled = true
            binding.trackerSwitch.isEnabled = true
            binding.trackerSettingsItem.isEnabled = true
        }
    }

    // ---------------- Inner Classes ----------------

    private inner class MenuClickListener : View.OnClickListener {
        /**
         * Compares the clicked view's ID against each ViewIds entry in turn. An ID with no match
         * does nothing.
         */
        override fun onClick(v: View) {
            val id = v.id
            if (id == ViewIds.devicesItem) openSoundSettingsScreen()
            else if (id == ViewIds.supportItem) openSupportScreen()
            else if (id == ViewIds.trackingItem) openTrackingScreen()
            else if (id == ViewIds.helpItem) openHelpScreen()
            else if (id == ViewIds.unitSettingsItem) openUnitSettingsScreen()
            else if (id == ViewIds.preferencesItem) openPreferences()
            else if (id == ViewIds.logoutItem) performLogout()
        }
    }

    /**
     * When the database has no location, falls back to the last time saved in MessageStore for the
     * current unit. If neither exists, the label is left as it is.
     */
    private inner class LastLocationCallback : DatabaseManager.FetchLocationCallback {
        override fun onLocation(location: LocationEntity?) {
            activity!!.runOnUiThread {
                if (location == null) {
                    val store = MessageStore.getInstance(context)
                    val state = store.getLoginState(settings!!.unitId)
                    if (state != null) {
                        updateLastSeen(state.lastTime)
                    }
                } else {
                    updateLastSeen(location.timeMillis)
                }
            }
        }
    }

    /**
     * The unit settings screen opens only after isPasswordValid accepts the password. A wrong
     * password shows a toast and keeps the dialog open.
     */
    private inner class UnitSettingsUnlockListener : PasswordDialogFragment.PasswordConfirmListener {
        override fun onPasswordConfirm(dialog: DialogInterface, password: String) {
            if (settings!!.isPasswordValid(password)) {
                dialog.dismiss()
                activity!!.supportFragmentManager.beginTransaction()
                    .add(ViewIds.fragmentContainer, UnitSettingsFragment(), UnitSettingsFragment::class.java.name)
                    .commit()
            } else {
                ToastUtils.showMessage(activity, StringIds.wrongPassword)
            }
        }

        /**
         * Cancelling leaves the unit settings screen closed.
         */
        override fun onCancel(dialog: DialogInterface) {
            // no-op
        }
    }

    /**
     * Checking the switch goes through the permission flow in startTracking. Unchecking stops the
     * service at once and records it.
     */
    private inner class TrackerSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
            if (checked) {
                startTracking()
            } else {
                stopWiaTagService()
                settings!!.setWiatagStarted(false)
                OrderApp.getAnalyticsTracker(activity!!)!!.onSwitchChanged(AnalyticsTracker.SwitchSetting.TRACKER_MODE, false)
            }
        }
    }

    /**
     * Carries the old and new credentials through the asynchronous send, so they can be applied
     * once the old unit's queue has been sent and cleared.
     */
    private inner class UnitChangeHandler(
        private val oldUnitId: String,
        private val oldPassword: String,
        private val newUnitId: String?,
        private val newPassword: String?
    ) : PacketSenderHandler() {

        private val dbManager: DatabaseManager = DatabaseManager.getInstance(context)

        /**
         * clearAll's completion is posted to the UI thread, because applyUnitCredentials updates
         * views.
         */
        private val emptyCallback: DatabaseManager.EmptyCallback = DatabaseManager.EmptyCallback {
            activity!!.runOnUiThread {
                applyUnitCredentials(oldUnitId, oldPassword, newUnitId, newPassword)
            }
        }

        // Delivered or not, the old unit's queue is emptied as in LoginActivity's flush, and the
        // new credentials follow once it is empty.
        override fun onError(code: Byte) {
            super.onError(code)
            dbManager.clearAll(emptyCallback)
        }

        override fun onFinished() {
            super.onFinished()
            dbManager.clearAll(emptyCallback)
        }
    }

    /**
     * Reacts only to the background error action. An error extra of 0, or a missing extra, shows
     * nothing.
     */
    inner class ConnectionErrorReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null || intent.action != "com.jalberix.wiatag.BG_ERROR") return
            if (intent.hasExtra("bg_connection_error")) {
                val error = intent.getIntExtra("bg_connection_error", 0)
                // The toast is shown only while a network is connected.
                if (error != 0 && AppUtils.isNetworkConnected(context)) {
                    ToastUtils.showMessage(context, StringIds.backgroundConnectionError)
                }
            }
        }
    }

    /**
     * Each new location is saved as the unit's last time in MessageStore and shown in the label. A
     * null location is ignored.
     */
    private inner class LocationUpdateListener : DatabaseListener() {
        override fun onLocationAdded(location: LocationEntity?) {
            activity!!.runOnUiThread {
                if (location != null) {
                    saveLastLocationTime(location.timeMillis)
                    updateLastSeen(location.timeMillis)
                }
            }
        }
    }

}
