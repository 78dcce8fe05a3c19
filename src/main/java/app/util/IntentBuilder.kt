/*
 * Wraps one explicit Intent. Extras are added by chained calls that return the same builder, and
 * one of the start methods then launches it. Every start sends the same Intent object, so extras
 * added after one start also go with the next.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Builds an explicit intent for one of the app's activities and starts it.
 */
class IntentBuilder(private val context: Context, target: Class<out Activity>) {
    private val intent = Intent(context, target)

    fun addStringExtra(key: String, value: String?): IntentBuilder {
        intent.putExtra(key, value)
        return this
    }

    fun addBundleExtra(key: String, value: Bundle?): IntentBuilder {
        intent.putExtra(key, value)
        return this
    }

    fun start() {
        // Uses the constructor's context, not one passed here.
        context.startActivity(intent)
    }

    /**
     * The result comes to the activity's onActivityResult with this request code.
     */
    fun startForResultFromActivity(activity: Context, requestCode: Int) {
        (activity as Activity).startActivityForResult(intent, requestCode)
    }

    /**
     * The result comes to the fragment's onActivityResult with this request code.
     */
    fun startForResultFromFragment(fragment: Fragment, requestCode: Int) {
        // The fragment must be attached to an activity, or this throws IllegalStateException. The
        // request code tells the results apart.
        fragment.startActivityForResult(intent, requestCode)
    }
}
