package app.analytics

import android.content.Context
import io.sentry.android.core.SentryAndroid

/**
 * Initializes Sentry with the DSN and sample rates from the remote settings.
 * Nothing is set up when the DSN is empty.
 */
fun initSentry(context: Context) {
	val settings = s5.a_2.a(n5.a_2.a)
	val dsn = settings.l("sentry_url_android")
	val sampleRate = settings.i("sentry_errors_sample_rate")
	val tracesSampleRate = settings.i("sentry_transactions_sample_rate")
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
