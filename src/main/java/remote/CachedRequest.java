/*
 * Returns the stored answer as an ordinary ApiResponse, just like a live reply.
 */
package remote;

import android.content.Context;

import app.json.ApiResponse;

/** A request that, with no connection, answers from what the app has stored. */
public interface CachedRequest {
    ApiResponse fromCache(Context context);
}
