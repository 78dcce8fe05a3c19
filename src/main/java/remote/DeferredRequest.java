/*
 * The local effect is reported back as an ordinary ApiResponse.
 */
package remote;

import android.content.Context;

import app.json.ApiResponse;

/** A request that, with no connection, takes effect locally and is sent later by the sync. */
public interface DeferredRequest {
    ApiResponse saveForLater(Context context);
}
