/*
 * Loads a unit's status through getStatus and keeps the last successful non-local reply in
 * MessageStore, so fromCache can serve it offline. login picks the path. When
 * AccessUtils.isRestricted() is true and no server URL is stored, it goes through
 * loginWithUrlFallback, which rewrites the stored URL and retries; otherwise it calls the given
 * client directly. Both paths yield a UnitResponse, and a reply is written to the cache that
 * fromCache reads back only when it succeeded and useLocal is false.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;
import android.text.TextUtils;

import api.OrderApiClient;

import app.json.ApiResponse;
import app.order.data.MessageStore;
import a6.AppSettings;
import app.util.AccessUtils;
import remote.CachedRequest;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.transport.response.UnitResponse;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * HTTP request to load a unit via getStatus, supporting online, local, and cached-offline modes.
 */
public class UnitRequest extends ReloginRequest implements CachedRequest {
    private final String login;
    private final String password;
    /**
     * When true, getStatus is asked for local mode, nothing is cached on success and fromCache
     * always returns an error response.
     */
    private final boolean useLocal;

    /**
     * @param login identifier for the unit
     * @param password unit password
     * @param useLocal whether to use local server mode
     */
    public UnitRequest(String login, String password, boolean useLocal) {
        this.login = login;
        this.password = password;
        this.useLocal = useLocal;
    }

    /**
     * Returns the cached unit response. In local mode returns an error response.
     */
    @Override
    public ApiResponse fromCache(Context context) {
        if (useLocal) {
            // Code -1 is non-zero, so UnitResponse skips parsing and the reply is an error;
            // local-mode replies are never cached, so there is nothing to return.
            return new UnitResponse("", -1);
        }
        // Reads the JSON saved by login; passing code 0 makes UnitResponse parse it exactly as it
        // parses a live reply.
        String raw = MessageStore.getInstance(context).getUnitJson();
        return new UnitResponse(raw, 0);
    }

    /**
     * Performs getStatus request. Saves the raw JSON for offline use on success.
     */
    @Override
    public ApiResponse login(Context context, OrderApiClient client)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        String customUrl = getBaseUrl(context);
        UnitResponse response;
        // The fallback path does not use the passed-in client; it obtains clients from OrderApp
        // after rewriting the stored URL.
        if (AccessUtils.isRestricted() && TextUtils.isEmpty(customUrl)) {
            response = loginWithUrlFallback(context);
        } else {
            response = client.getStatus(login, password, useLocal);
        }
        // Saving only on success keeps a failed reply from replacing the last good cached unit.
        if (response.isSuccess() && !useLocal) {
            MessageStore.getInstance(context).saveUnitJson(response.getRawJson());
        }
        return response;
    }

    /** Returns the custom base URL from preferences. */
    private String getBaseUrl(Context context) {
        AppSettings prefs = OrderApp.getPreferences(context);
        return prefs.getServerUrl();
    }

    /**
     * Tries HTTPS first, then HTTP if HTTPS fails.
     * Restores the original URL if both protocols fail.
     */
    private UnitResponse loginWithUrlFallback(Context context)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        AppSettings prefs = OrderApp.getPreferences(context);
        String fullUrl = prefs.getServerUrl();

        String cleanUrl = fullUrl.replace("www.", "");
        String httpUrl = "http://" + cleanUrl;
        String httpsUrl = "https://" + cleanUrl;

        // HTTPS is tried first; after each change to the stored URL the shared client is cleared
        // before getHttpClient is asked for one.
        prefs.setServerUrl(httpsUrl);
        OrderApp.clearHttpClient();
        UnitResponse result = OrderApp.getHttpClient(context).getStatus(login, password, useLocal);

        if (!result.isSuccess()) {
            prefs.setServerUrl(httpUrl);
            OrderApp.clearHttpClient();
            result = OrderApp.getHttpClient(context).getStatus(login, password, useLocal);
            if (!result.isSuccess()) {
                // When both attempts fail, the stored URL goes back to its earlier value and the
                // client is cleared again, and the last failed result is returned. On success the
                // scheme that worked stays stored.
                prefs.setServerUrl(fullUrl);
                OrderApp.clearHttpClient();
            }
        }
        return result;
    }
}
