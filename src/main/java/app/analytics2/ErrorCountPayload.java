/*
 * Carries a fixed error count and adds it to the parent JSON object under the key fl.error.count.
 */
package app.analytics2;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorCountPayload extends JsonEvent {
	public final int errorCount;

	public ErrorCountPayload(final int errorCount) {
		this.errorCount = errorCount;
	}

	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("fl.error.count", errorCount);
		return json;
	}
}
