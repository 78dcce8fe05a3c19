/*
 * Wraps one permission name in a one-element array and reuses PermissionsContract.buildIntent, so
 * the request has the same shape as for several permissions. A permission already held returns
 * true at once. Otherwise the returned grant codes decide the answer.
 */
package app.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Requests one permission and reports whether it was granted.
 */
class SinglePermissionContract : ActivityResultContract<String, Boolean>() {

    override fun createIntent(context: Context, input: String): Intent {
        return PermissionsContract.buildIntent(arrayOf(input))
    }

    override fun getSynchronousResult(context: Context, input: String): Result<Boolean>? {
        return if (ContextCompat.checkSelfPermission(
                context,
                input
            ) == PackageManager.PERMISSION_GRANTED
        )
            Result(true)
        else
            null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        if (intent == null || resultCode != Activity.RESULT_OK) return false

        val grantResults =
            intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")

        // With one requested permission, this is its own grant result; missing codes give false.
        return grantResults?.any { it == PackageManager.PERMISSION_GRANTED } ?: false
    }
}
