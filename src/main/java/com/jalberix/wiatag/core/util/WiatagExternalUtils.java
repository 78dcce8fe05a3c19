/*
 * Collects named string and integer parameters into one JSON object through a chained builder:
 * create a ParamsBuilder, call putString or putInt in any order, then call build. No failure
 * reaches the caller: bad starting JSON gives an empty object, and a failed put only prints its
 * stack trace and returns the builder.
 */
package com.jalberix.wiatag.core.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class WiatagExternalUtils {

    /**
     * Builds the JSON object of named message parameters, starting empty or from existing JSON.
     */
    public static class ParamsBuilder {

        /**
         * build returns this object itself, not a copy, so puts made after build still change the
         * object already handed out.
         */
        private final JSONObject params;

        public ParamsBuilder() {
            params = new JSONObject();
        }

        /**
         * Null or unreadable JSON starts empty.
         */
        public ParamsBuilder(String json) {
            JSONObject parsed;
            try {
                parsed = json == null ? new JSONObject() : new JSONObject(json);
            } catch (JSONException e) {
                parsed = new JSONObject();
            }
            params = parsed;
        }

        public ParamsBuilder putString(String name, String value) {
            try {
                // A name that is already present has its value replaced.
                params.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ParamsBuilder putInt(String name, int value) {
            try {
                params.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public JSONObject build() {
            return params;
        }
    }
}
