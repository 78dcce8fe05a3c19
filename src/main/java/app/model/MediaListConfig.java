/*
 * Registers the Firebase encoders for media lists on an EncoderConfig. DEFAULT is the only
 * instance, since the constructor is private.
 */
package app.model;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

/**
 * The encoders of {@link MediaList} and its items: a list is written as its "items"; an item has
 * no values, so it is written as an empty object.
 */
public final class MediaListConfig implements Configurator {

    public static final Configurator DEFAULT = new MediaListConfig();

    private static final FieldDescriptor ITEMS = FieldDescriptor.of("items");

    private MediaListConfig() {
    }

    @Override
    public void configure(EncoderConfig<?> config) {
        // The list encoder writes getItems under the "items" field. The item encoder adds no
        // fields at all.
        ObjectEncoder<MediaList> list = (value, context) -> context.add(ITEMS, value.getItems());
        ObjectEncoder<MediaItem> item = (value, context) -> {
        };
        // The JSON encoder looks encoders up by the exact class of each value.
        config.registerEncoder(MediaList.class, list);
        // A list built as AutoValue_MediaList is found only through this second entry, so removing
        // it leaves such lists without an encoder.
        config.registerEncoder(AutoValue_MediaList.class, list);
        config.registerEncoder(MediaItem.class, item);
    }
}
