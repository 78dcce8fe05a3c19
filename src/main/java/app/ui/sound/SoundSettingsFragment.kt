/*
 * Settings screen for the notification sound and the push switch. onCreateView checks the radio
 * button whose tag matches the stored ringtone, sets the switch, then runs the switch listener
 * once by hand so the sound buttons' enabled state follows the switch. Picking a sound saves it,
 * plays a preview through the shared mediaPlayer and keeps the tag in pendingSound, which onStop
 * reports to analytics once and then clears. The switch is enabled only while the network is
 * connected, and this is checked again when a connection preference key changes.
 */
package app.ui.sound

import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import app.analytics.AnalyticsTracker
import app.orders.ThemedFragment
import a6.AppSettings
import a6.ViewIds
import app.ui.bindings.SoundSettingsBinding
import app.util.AppUtils
import app.util.ViewUtils
import com.jalberix.ordermanagement.OrderApp

class SoundSettingsFragment : ThemedFragment() {

    private lateinit var binding: SoundSettingsBinding
    private var settings: AppSettings? = null
    private var pendingSound: String? = null
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained instance keeps pendingSound and mediaPlayer across configuration changes
        // while onCreateView runs again.
        setRetainInstance(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        settings = OrderApp.getPreferences(requireActivity())
        binding = SoundSettingsBinding.inflate(inflater, container, false)
        binding.backButton.setOnClickListener(BackClickListener())
        // The stored ringtone must match the tag of a child of soundGroup; if it matches none, the
        // cast throws.
        val storedButton = binding.soundGroup.findViewWithTag<View>(settings!!.ringtone) as RadioButton
        storedButton.isChecked = true
        // The listener is attached only after the stored button is checked, so the initial check
        // neither plays a preview nor sets pendingSound.
        binding.soundGroup.setOnCheckedChangeListener(RadioChangeListener())
        val checkedChangeListener = CheckedChangeListener()
        binding.pushSwitch.isChecked = settings!!.isNotificationEnabled
        binding.pushSwitch.setOnCheckedChangeListener(checkedChangeListener)
        // Running the listener by hand also logs the switch state and registers the push token
        // each time the view is created.
        checkedChangeListener.onCheckedChanged(binding.pushSwitch, settings!!.isNotificationEnabled)
        binding.pushSwitch.isEnabled = AppUtils.isNetworkConnected(requireActivity())
        return binding.root
    }

    override fun onStop() {
        super.onStop()
        // pendingSound holds only the last tag picked, so several picks in one visit produce a
        // single analytics event.
        if (!TextUtils.isEmpty(pendingSound)) {
            val analyticsTracker = OrderApp.getAnalyticsTracker(requireActivity())!!
            analyticsTracker.onSettingChanged(AnalyticsTracker.SettingItem.NOTIFICATION_SOUND, pendingSound!!)
            pendingSound = null
        }
    }

    /**
     * Releasing here frees the last preview player, which outlives view recreation because the
     * instance is retained.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
    }

    private inner class BackClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            requireActivity().onBackPressed()
        }
    }

    private inner class CheckedChangeListener() : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val settings = OrderApp.getPreferences(requireContext())
            val analyticsTracker = OrderApp.getAnalyticsTracker(requireActivity())!!
            analyticsTracker.onSwitchChanged(AnalyticsTracker.SwitchSetting.NOTIFICATION_STATUS, isChecked)
            settings.isNotificationEnabled = isChecked
            val manager = OrderApp.getOrderManager(requireActivity())
            manager.registerPushToken(settings)
            // Each RadioButton is toggled on its own, since disabling the RadioGroup does not
            // disable its children.
            for (i in 0 until binding.soundGroup.childCount) {
                val view = binding.soundGroup.getChildAt(i)
                if (view is RadioButton) {
                    view.isEnabled = isChecked
                }
            }
            binding.soundGroup.isEnabled = isChecked
        }
    }

    private inner class RadioChangeListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            val selected = group.findViewById<View>(checkedId)
            // The tag string becomes the stored ringtone, which onCreateView later matches with
            // findViewWithTag.
            val tag = selected.tag.toString()
            pendingSound = tag
            OrderApp.getPreferences(requireActivity()).setRingtone(tag)
            try {
                // The previous preview is stopped if still playing and released before a new player
                // replaces it; stop() can throw IllegalStateException, which is caught here.
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.stop()
                }
                mediaPlayer?.release()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            // The preview plays only when a sound URI is found, and MediaPlayer.create returning
            // null is tolerated by the safe call.
            val soundUri = ViewUtils.getNotificationSound(group.context)
            if (soundUri != null) {
                mediaPlayer = MediaPlayer.create(group.context, soundUri)
                mediaPlayer?.start()
            }
        }
    }

    override fun getBackgroundView(): View {
        // requireView throws if this runs before the view exists or after it is gone.
        return requireView().findViewById(ViewIds.soundSettingsRoot)
    }

    override fun onPrefKeyChanged(key: String) {
        // Only connection-related keys trigger a new network check for the push switch.
        if (settings!!.isConnectionKey(key)) {
            binding.pushSwitch.isEnabled = AppUtils.isNetworkConnected(requireActivity())
        }
    }
}
