/*
 * Base of the event data classes. The base toJson returns a new, empty JSONObject on each call.
 */
package app.analytics2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event data written as a JSON object; subclasses add their fields to the base object.
 */
public abstract class JsonEvent implements EventParams {
	public JSONObject toJson() throws JSONException {
		return new JSONObject();
	}
}
