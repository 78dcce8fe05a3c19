package app.contract

import android.content.Context
import android.content.Intent

/**
 * Describes how to build the intent for a request and how to read its result.
 */
abstract class ActivityResultContract<I, O> {
    /**
     * Builds the intent that is sent for [input].
     */
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Returns a result right away when no request is needed, or null otherwise.
     */
    open fun getSynchronousResult(context: Context, input: I): Result<O>? = null

    /**
     * Converts the returned result code and intent to [O].
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Wrapper around a result value.
     */
   class Result<T>(val value: T)
}
