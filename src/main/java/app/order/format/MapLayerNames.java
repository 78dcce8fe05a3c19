/*
 * Turns a map layer code into a display name, validating the code against a fixed table before any
 * lookup.
 */
package app.order.format;

import a6.StringIds;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MapLayerNames implements Converter<Integer, String> {

    /**
     * Codes are not contiguous: 0 to 4 plus 12, so 5 through 11 throw.
     */
    private static final Map<Integer, String> LAYER_NAMES = new HashMap<Integer, String>() {{
        put(0, "Meridian");
        put(12, "OpenStreetMap");
        put(1, "Google Road Map");
        put(2, "Google Satellite");
        put(3, "Google Terrain");
        put(4, "Google Hybrid");
    }};

    private Context context;

    public MapLayerNames(Context context) {
        this.context = context;
    }

    @Override
    public String convert(Integer key) {
        if (!LAYER_NAMES.containsKey(key))
            throw new IllegalArgumentException("Wrong map layer key = " + key);

        // Code 0 returns a localized string when a context was given; with a null context it falls
        // back to the table's fixed name.
        if (key == 0 && context != null) {
            return context.getString(StringIds.default_map_layer);
        }
        return LAYER_NAMES.get(key);
    }
}
