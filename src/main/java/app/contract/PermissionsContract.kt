/*
 * Turns an array of permission names into a map of name to granted flag. getSynchronousResult
 * answers without any request when the array is empty or every permission is already held.
 * Otherwise createIntent builds the request intent and parseResult pairs the returned names with
 * their grant codes. The companion builder is also used by SinglePermissionContract.
 */
package app.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Requests several permissions and reports which of them were granted.
 */
class PermissionsContract : ActivityResultContract<Array<String>, Map<String, Boolean>>() {

    override fun createIntent(context: Context, input: Array<String>) =
        buildIntent(input)

    override fun getSynchronousResult(context: Context, input: Array<String>): Result<Map<String, Boolean>>? {
        if (input.isEmpty()) return Result(emptyMap())

        // Null unless every permission is held, so even two of three granted sends the whole array
        // to the request.
        return input.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
            .takeIf { it }
            ?.let { input.associate { perm -> perm to true } }
            ?.let { Result(it) }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A cancelled request yields an empty map, not a map of false values.
        if (resultCode != Activity.RESULT_OK) return emptyMap()
        if (intent == null) return emptyMap()

        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")

        if (grantResults == null || permissions == null) return emptyMap()

        val granted = grantResults.map { it == PackageManager.PERMISSION_GRANTED }

        // zip stops at the shorter list, so three names with two codes give a two-entry map.
        return permissions.filterNotNull().zip(granted).toMap()
    }

    companion object {
        fun buildIntent(input: Array<String>): Intent = Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }
}
