/*
 * Round-trips an ordered string map through JsonMapConverter and checks that null maps to null in
 * both directions.
 */
package app.order.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.junit.Test;

/** An order's custom fields are kept as one JSON column. */
public class JsonMapConverterTest {

    private final JsonMapConverter converter = new JsonMapConverter();

    @Test
    public void fieldsComeBackInTheirOrder() {
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        // Quotes in a value must survive escaping, and an empty value must come back rather than
        // be dropped.
        fields.put("Gate", "B \"north\"");
        fields.put("Code", "1234");
        fields.put("Attn", "");
        LinkedHashMap<String, String> back = converter.fromJson(converter.toJson(fields));
        assertEquals(fields, back);
        // Map equality ignores order, so the key lists are compared separately.
        assertEquals(new ArrayList<>(fields.keySet()), new ArrayList<>(back.keySet()));
    }

    @Test
    public void noFieldsIsANullColumn() {
        assertNull(converter.toJson(null));
        assertNull(converter.fromJson(null));
    }
}
