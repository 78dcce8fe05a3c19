/*
 * Keeps one map of three setting keys to their default values, filled once when the class loads.
 */
package config;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app defaults of the remote settings, used until fetched values are activated. The Sentry
 * keys are the ones SentryInitializer reads; an empty DSN leaves crash reporting off.
 */
public final class RemoteConfigDefaults {
    public static final Map<String, Object> VALUES = new HashMap<String, Object>() {{
        put("sentry_url_android", "");
        // An error rate of 1.0 keeps every error event; a transaction rate of 0.0 keeps none.
        put("sentry_errors_sample_rate", 1.0);
        put("sentry_transactions_sample_rate", 0.0);
    }};

    private RemoteConfigDefaults() {
    }
}
