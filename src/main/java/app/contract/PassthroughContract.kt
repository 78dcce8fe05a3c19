package app.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

/**
 * Starts the given intent as is and returns the raw activity result.
 */
class PassthroughContract : ActivityResultContract<Intent, ActivityResult>() {
    /**
     * The caller's intent is returned as is, so its action, extras and flags are sent unchanged.
     */
    override fun createIntent(context: Context, input: Intent): Intent = input
    /**
     * Any result code is kept, including cancellation, and the intent may be null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?) = ActivityResult(resultCode, intent)

    companion object
}
