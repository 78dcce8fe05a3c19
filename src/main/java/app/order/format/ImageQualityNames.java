/*
 * Maps image quality codes 0 through 3 to fixed English names, from Original for 0 down to Low for
 * 3.
 */
package app.order.format;

import java.util.HashMap;
import java.util.Map;

public class ImageQualityNames implements Converter<Integer, String> {

    private static final Map<Integer, String> names = new HashMap<Integer, String>() {{
        put(0, "Original");
        put(1, "High");
        put(2, "Medium");
        put(3, "Low");
    }};

    @Override
    public String convert(Integer key) {
        // Any other code, null included, throws instead of returning null.
        if (!names.containsKey(key))
            throw new IllegalArgumentException("Wrong image qualty key = " + key);
        return names.get(key);
    }
}
