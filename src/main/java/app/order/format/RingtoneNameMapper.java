/*
 * Maps a ringtone key string to the string resource id of its display name, throwing for any key
 * not in the table.
 */
package app.order.format;

import a6.StringIds;

import java.util.HashMap;
import java.util.Map;

public class RingtoneNameMapper implements Converter<String, Integer> {

    private static final Map<String, Integer> ringtoneIds = new HashMap<String, Integer>() {{
        put("", StringIds.ringtone_default);
        put("arpeggio", StringIds.ringtone_arpeggio);
        put("chime", StringIds.ringtone_chime);
        put("echoed_ding", StringIds.ringtone_echoed_ding);
        put("gesture", StringIds.ringtone_gesture);
        put("gets_in_the_way", StringIds.ringtone_gets_in_the_way);
        put("graceful", StringIds.ringtone_graceful);
        put("hey_pay_some_attention", StringIds.ringtone_hey_pay_some_attention);
        put("just_like_that", StringIds.ringtone_just_like_that);
        put("solemn", StringIds.ringtone_solemn);
        put("wet", StringIds.ringtone_wet);
    }};

    @Override
    public Integer convert(String key) {
        // Keys match by whole-string equality, so a key that differs in case or has extra spaces
        // is rejected, and so is null.
        if (!ringtoneIds.containsKey(key))
            throw new IllegalArgumentException("Wrong ringtone key = " + key);
        return ringtoneIds.get(key);
    }
}
