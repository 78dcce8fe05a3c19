/*
 * Runs sign-in for the order app. An intro pager leads to a form with a phone number, a password
 * and, in restricted mode, a server URL. A login request returns a unit response, which stores the
 * unit's credentials, may first run a PacketSender session under the previous unit, and then asks
 * for a session id. The session response fills AppSettings and opens HomeActivity. AppSettings is
 * the shared state: values written in one step, such as trackerHost, are read by later steps or on
 * the next launch.
 */
package com.jalberix.ordermanagement.ui

import a6.AppSettings
import a6.ColorIds
import a6.DimenIds
import a6.StringIds
import a6.SyncReminderReceiver
import a6.ViewIds
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.bindings.IntroBinding
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.transport.request.SidRequest
import com.jalberix.ordermanagement.transport.request.UnitRequest
import com.jalberix.ordermanagement.transport.response.ErrorWithReason
import com.jalberix.ordermanagement.transport.response.SidResponse
import com.jalberix.ordermanagement.transport.response.UnitResponse
import com.jalberix.ordermanagement.transport.task.TransportTask
import com.jalberix.ordermanagement.ui.main.HomeActivity
import com.jalberix.wiatag.core.connection.AuthData
import com.jalberix.wiatag.core.connection.PacketSender
import com.jalberix.wiatag.core.connection.PacketSenderHandler
import com.jalberix.wiatag.core.connection.PositionalData
import com.jalberix.wiatag.core.database.DatabaseManager
import app.order.data.MessageStore
import app.util.AccessUtils
import app.util.AppUtils
import app.util.ToastUtils
import app.util.ViewUtils

class LoginActivity : BaseActivity() {

    /**
     * Registered for connectivity changes and the logged-in broadcast in onCreate, and
     * unregistered in onDestroy.
     */
    private val networkReceiver = SyncReminderReceiver()

    private lateinit var binding: IntroBinding
    private lateinit var settings: AppSettings
    /**
     * Time in milliseconds of the last click that DebouncedClickListener accepted; starting at 0
     * lets the first click through.
     */
    private var lastClickTime: Long = 0

    /**
     * Last phone and password, read from settings in onCreate or from the form in login();
     * handleUnitResponse writes them to settings once the server accepts them.
     */
    private var phoneNumber: String? = null
    private var password: String? = null
    private val phoneWatcher: TextWatcher = PhonePrefixWatcher()

    /**
     * Dims the button to half opacity as well as disabling it, so the state is visible.
     */
    private fun setLoginButtonEnabled(enabled: Boolean) {
        binding.submitButton.apply {
            alpha = if (enabled) 1f else 0.5f
            isClickable = enabled
            isEnabled = enabled
        }
    }

    /**
     * Inverted wrapper: a finished or failed request passes false, which enables the button.
     */
    private fun setLoginInProgress(inProgress: Boolean) {
        setLoginButtonEnabled(inProgress.not())
    }

    /**
     * This and resetSession act only when the typed phone differs from the stored login, so a
     * different user does not keep the stored messages, while the same user does.
     */
    private fun clearOldSession() {
        if (isSavedPhone(phoneNumber).not()) {
            MessageStore.getInstance(this).clearAll()
        }
    }

    private fun resetSession() {
        if (isSavedPhone(phoneNumber).not()) {
            MessageStore.getInstance(this).reset()
        }
    }

    /**
     * A unit with an empty id or a null password clears the stored unit credentials instead of
     * keeping old ones; for example, unitId "" with password "x" leaves none stored.
     */
    private fun saveUnitCredentials(response: UnitResponse) {
        val login = response.unit.unitId
        val password = response.unit.unitPassword

        if (login.isNullOrEmpty() || password == null) {
            settings.clearUnitCredentials()
        } else {
            settings.unitId = login
            settings.unitPassword = password
        }
    }

    /**
     * The three string arrays supply the images, titles and texts of the intro pages;
     * ServerSelectListener is passed in as a click listener that switches to the form.
     */
    private fun setupIntro() {
        binding.introView.bind(
                resources.getStringArray(ColorIds.introImages),
                resources.getStringArray(ColorIds.introTitles),
                resources.getStringArray(ColorIds.introTexts),
                getString(StringIds.introSkip),
                getString(StringIds.introDone),
                ServerSelectListener(),
                DimenIds.introIndicatorSize
        )
    }

    /**
     * Handles a successful login response. resetSession and clearOldSession run before
     * settings.login is overwritten, so isSavedPhone compares the typed phone with the previous
     * login.
     */
    private fun handleUnitResponse(response: UnitResponse) {
        resetSession()
        clearOldSession()

        settings.login = phoneNumber
        settings.password = password

        // Read before saveUnitCredentials replaces them, so they still name the previous unit.
        val previousUnitId = settings.unitId
        val previousUnitPassword = settings.unitPassword

        saveUnitCredentials(response)

        // Without a token, the method stops after the credentials are saved, and no session id is
        // requested.
        val authToken = response.token ?: return
        val db = DatabaseManager.getInstance(applicationContext)
        // Either branch ends by storing the new unit's item id, token and driver id and calling
        // manager.requestSid(); the direct branch clears the local database first.
        val unsentTasksCount = db.queryUnsent(1).size

        val hasSessionCredentials = previousUnitId.isNullOrEmpty().not()

        // Unsent data of the previous session is flushed before the new unit is stored
        if (unsentTasksCount > 0 && hasSessionCredentials) {
            // previousUnitId is non-empty here, because hasSessionCredentials checked it.
            sendAuthPacket(previousUnitId!!, previousUnitPassword!!, response)
        } else {
            DatabaseManager.getInstance(applicationContext).clearAll(null)

            settings.itemId = response.unit.resourceId
            settings.token = authToken
            settings.driverId = response.unit.driverId
            manager.requestSid()
        }
    }

    /**
     * Opens a PacketSender session with the previous unit's login at the tracker host and port
     * saved by an earlier handleSidResponse. An empty login returns without storing the new unit.
     */
    private fun sendAuthPacket(login: String, password: String, response: UnitResponse) {
        if (login.isEmpty()) return

        val posData = PositionalData(true, true, true, true, null, null, false, false)

        val authData = AuthData(settings.trackerHost, settings.trackerPort, login, password, false, false, 0)

        // onError and onFinished behave the same: the local database is cleared and the new unit
        // is stored, so a failed send still lets the login continue.
        val handler = object : PacketSenderHandler() {
            private val databaseManager = DatabaseManager.getInstance(applicationContext)

            override fun onError(code: Byte) {
                super.onError(code)
                databaseManager.clearAll(null)
                finishOnUiThread()
            }

            override fun onFinished() {
                super.onFinished()
                databaseManager.clearAll(null)
                finishOnUiThread()
            }

            // Posts the settings writes and requestSid to the main thread with runOnUiThread.
            private fun finishOnUiThread() {
                runOnUiThread { saveUnit(response) }
            }

            private fun saveUnit(response: UnitResponse) {
                settings.itemId = response.unit.resourceId
                settings.token = response.token
                settings.driverId = response.unit.driverId
                manager.requestSid()
            }
        }
        PacketSender.sendPacket(this, authData, posData, handler)
    }

    /**
     * Compares exact strings, so "+7 900" and "+7900" count as different phones; a null input
     * matches only a null stored login.
     */
    private fun isSavedPhone(inputPhone: String?): Boolean {
        return settings.login == inputPhone
    }

    /**
     * A null or empty eid re-enables the button and leaves the user on the form; any other value
     * marks the session as logged in and moves on to HomeActivity.
     */
    private fun handleSidResponse(sidResponse: SidResponse) {
        val eid = sidResponse.eid
        val isEmpty = eid.isNullOrEmpty()
        if (isEmpty) {
            setLoginButtonEnabled(true)
            return
        }
        settings.sessionId = eid
        settings.userGroup = sidResponse.userGroup
        settings.userId = sidResponse.userId
        settings.isLoggedIn = true
        settings.trackerHost = sidResponse.gatewayIp
        // In restricted mode, the URL typed in login() is kept; otherwise a non-blank baseUrl from
        // the server replaces the stored one.
        if (AccessUtils.isRestricted().not()) {
            if (sidResponse.baseUrl.isNullOrBlank().not()) {
                settings.serverUrl = sidResponse.baseUrl
            }
        }
        settings.gisRenderUrl = sidResponse.gisRenderUrl
        settings.localVersion = sidResponse.localVersion
        settings.wsdkVersion = sidResponse.wsdkVersion
        manager.registerPushToken(settings)
        // This action is also in the filter that networkReceiver is registered with in onCreate.
        sendBroadcast(Intent("com.jalberix.ordermanagement.ACTION_LOGED_IN"))
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Reads the form and sends the login request; it is called from the submit button and from the
     * password field's editor action.
     */
    private fun login() {

        if (AccessUtils.isRestricted()) {
            OrderApp.clearHttpClient()
            val unprocessedUrl = binding.addressEditText.text.toString()

            if (unprocessedUrl.isEmpty()) {
                ViewUtils.focusAndShowKeyboard(this, binding.addressEditText)
                ToastUtils.showMessage(this, StringIds.errorEmptyField)
                return
            }

            val isInvalid = AccessUtils.isValidUrl(unprocessedUrl).not()

            if (isInvalid) {
                ToastUtils.showMessage(this, StringIds.errorInvalidUrl)
                return
            }

            val url = unprocessedUrl.trim { it <= ' ' }.let {
                if (it.endsWith("/")) it else "$it/"
            }

            settings.serverUrl = url
        }

        phoneNumber = binding.phoneNumber.text.toString()
        password = binding.password.text.toString()
        val phone = phoneNumber
        val pass = password
        if (phone.isNullOrEmpty().not() && pass.isNullOrEmpty().not()) {
            // A phone that differs from the stored login resets the message store before the
            // request is sent.
            OrderApp.getPreferences(this).login.apply {
                if (this != phone) {
                    MessageStore.getInstance(application).reset()
                }
            }
            // Stays disabled until onError, an empty eid in handleSidResponse, or the activity
            // finishing.
            setLoginButtonEnabled(false)

            val app = application
            val manager = OrderApp.getOrderManager(app)
            val pendingId = manager.sendLoginRequest(phone, pass)
            addPendingId(pendingId)

        } else {
            // With a phone but no password, focus goes to the password field; with no phone, it
            // goes to the phone field, whatever the password.
            if (phone.isNullOrEmpty().not()) {
                if (pass.isNullOrEmpty()) {
                    ViewUtils.focusAndShowKeyboard(this, binding.password)
                    ToastUtils.showMessage(this, StringIds.errorEmptyPassword)
                }
                return
            }
            ViewUtils.focusAndShowKeyboard(this, binding.phoneNumber)

            ToastUtils.showMessage(this, StringIds.errorEmptyField)
        }
    }

    /**
     * UnitRequest results are handled only when phoneNumber is set, which login() does before
     * sending. SidRequest results finish the chain started by manager.requestSid().
     */
    override fun onResult(request: TransportTask, requestId: Int, result: Any) {

        if (request.isFor(UnitRequest::class.java) && phoneNumber != null) {
            handleUnitResponse(result as UnitResponse)
        }
        if (request.isFor(SidRequest::class.java)) {
            handleSidResponse(result as SidResponse)
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = IntroBinding.inflate(layoutInflater)

        setContentView(binding.root)

        settings = OrderApp.getPreferences(this)

        ViewUtils.setVisible(AccessUtils.isRestricted(), binding.contentLayout)

        binding.run {
            password.setOnEditorActionListener(EditorActionHandler())
            submitButton.setOnClickListener(DebouncedClickListener())
        }

        // Saved credentials prefill the form; when both are present, the activity starts
        // HomeActivity and finishes without sending a new request.
        phoneNumber = settings.login
        password = settings.password

        binding.run {
            phoneNumber.setText(this@LoginActivity.phoneNumber)
            password.setText(this@LoginActivity.password)

            ViewUtils.setVisible(AccessUtils.isRestricted(), addressEditText)
            addressEditText.setText(settings.serverUrl)
        }

        // finish() does not end onCreate, so the intro, orientation and receiver below are still
        // set up, and onDestroy still has a receiver to unregister.
        if (phoneNumber.isNullOrEmpty().not() && password.isNullOrEmpty().not()) {
            val intent = Intent(applicationContext, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }

        setupIntro()

        // isServerChosen, set by ServerSelectListener, decides whether the form or the intro is
        // shown.
        val isCustom = settings.isServerChosen
        ViewUtils.setVisible(isCustom, binding.formContainer)
        ViewUtils.setVisible(isCustom.not(), binding.introContainer)

        // Phones are held in portrait, either way up; tablets keep their default orientation.
        if (AppUtils.isTablet(this).not()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        }

        binding.titleText.visibility = if (AppUtils.hasCustomUrl()) View.VISIBLE else View.GONE

        binding.titleText.setOnClickListener(::onHelpClick)

        val filter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            addAction("com.jalberix.ordermanagement.ACTION_LOGED_IN")
        }

        ContextCompat.registerReceiver(
                this,
                networkReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkReceiver)
    }

    override fun onStart() {
        super.onStart()
        binding.run {
            introView.notifyCurrentPage()
            // The same watcher each start, so starts do not add one more.
            phoneNumber.removeTextChangedListener(phoneWatcher)
            phoneNumber.addTextChangedListener(phoneWatcher)
        }
    }

    /**
     * Any failed request re-enables the button, but only UnitRequest failures show a toast. Codes
     * 4 and 8 share the wrong-credentials text, and unlisted codes fall back to errorGeneric.
     */
    override fun onError(request: TransportTask, requestId: Int, errorWithReason: ErrorWithReason) {
        setLoginInProgress(false)
        if (request.isFor(UnitRequest::class.java)) {
            val reason = errorWithReason.reason
            val messageResId = when (errorWithReason.code) {
                2 -> StringIds.errorInvalidService
                3 -> StringIds.errorInvalidResult
                5 -> StringIds.errorRequestFailed
                4,
                8 -> StringIds.errorWrongCredentials
                1003 -> StringIds.errorRequestInProgress
                9 -> StringIds.errorAuthServerUnavailable
                10 -> StringIds.errorRequestLimit
                -5 -> StringIds.errorConnectionFailed
                -1 -> StringIds.errorNoConnection
                7 -> StringIds.errorAccessDenied
                else -> StringIds.errorGeneric
            }
            // A non-empty reason goes on its own line under the text. For example, code 5 with
            // reason "timeout" gives the errorRequestFailed text, a newline, then "timeout";
            // trimIndent drops the blank first and last lines of the raw string.
            var message = getString(messageResId)
            if (reason.isNullOrEmpty().not()) {
                when (errorWithReason.code) {
                    // The reason is not appended for credential errors
                    4,
                    8 -> {
                    }

                    else -> {
                        message = """
                    $message
                    $reason
                    """.trimIndent()
                    }
                }
            }
            ToastUtils.showMessage(this, message)
        }
    }

    private inner class EditorActionHandler : TextView.OnEditorActionListener {
        /**
         * ViewIds.loginAction and actionId 0 both log in and consume the event; other actions
         * return false, so the field handles them itself.
         */
        override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId != ViewIds.loginAction && actionId != 0) {
                return false
            }
            login()
            return true
        }
    }

    /**
     * Ignores clicks within 500 ms of the last accepted one. With lastClickTime 1000, a click at
     * 1300 is dropped, and a click at 1600 logs in and becomes the new reference.
     */
    private inner class DebouncedClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > 500) {
                login()
                lastClickTime = currentTime
            }
        }
    }

    // Prepends '+' when the first character of the phone number is typed
    private inner class PhonePrefixWatcher : TextWatcher {
        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}
        /**
         * Acts only when the field holds exactly one character that is not '+': typing "7" into an
         * empty field gives "+7" with the cursor at the end. The setText call fires this method
         * again with length 2, which returns at once.
         */
        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            if (sequence.length != 1 || sequence[0] == '+') {
                return
            }
            binding.phoneNumber.setText(charArrayOf('+', sequence[0]), 0, 2)
            binding.phoneNumber.setSelection(2)
        }

        override fun afterTextChanged(editable: Editable) {}
    }

    /**
     * Swaps the intro for the form now and marks the server as chosen, so the next onCreate shows
     * the form directly.
     */
    private inner class ServerSelectListener : View.OnClickListener {
        override fun onClick(v: View) {
            binding.run {
                ViewUtils.setVisible(false, introContainer)
                ViewUtils.setVisible(true, formContainer)
                OrderApp.getPreferences(applicationContext).isServerChosen = true
            }
        }
    }

    /**
     * Bound in onCreate to the title, which is shown only when AppUtils.hasCustomUrl() is true.
     */
    private fun onHelpClick(v: View) {
        AppUtils.openHelpPage(this@LoginActivity)
    }

    companion object
}
