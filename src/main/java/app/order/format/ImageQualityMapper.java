/*
 * Maps image quality codes 0 through 3 to string resource ids and rejects every other code with
 * IllegalArgumentException.
 */
package app.order.format;

import a6.StringIds;

import java.util.HashMap;
import java.util.Map;

public class ImageQualityMapper implements Converter<Integer, Integer> {

    private static final Map<Integer, Integer> codes = new HashMap<Integer, Integer>() {{
        put(0, StringIds.image_quality_original);
        put(1, StringIds.image_quality_high);
        put(2, StringIds.image_quality_medium);
        put(3, StringIds.image_quality_low);
    }};

    @Override
    public Integer convert(Integer key) {
        // A null key also fails this check and throws, since the map holds no null key.
        if (!codes.containsKey(key))
            throw new IllegalArgumentException("Wrong image qualty key = " + key);
        return codes.get(key);
    }
}
