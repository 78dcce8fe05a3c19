@file:JvmName("SentryInitializer")

package app.analytics

import android.content.Context
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import io.sentry.android.core.SentryAndroid

/**
 * Initializes Sentry with the DSN and sample rates from the remote settings.
 * Nothing is set up when the DSN is empty.
 */
fun initSentry(context: Context) {
	val settings = Firebase.remoteConfig
	val dsn = settings.getString("sentry_url_android")
	val sampleRate = settings.getDouble("sentry_errors_sample_rate")
	val tracesSampleRate = settings.getDouble("sentry_transactions_sample_rate")
	// With an empty DSN, Sentry is not initialized, and the sample rates read above stay unused.
	if (dsn.isNotEmpty()) {
		SentryAndroid.init(context) { options ->
			options.dsn = dsn
			// Both rates come straight from remote settings and are passed on unchecked.
			options.sampleRate = sampleRate
			options.tracesSampleRate = tracesSampleRate
		}
	}
}
