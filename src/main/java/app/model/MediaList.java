/*
 * AutoValue value type that wraps a list of MediaItem built through create. defaults returns a
 * JSON DataEncoder configured with MediaListConfig.DEFAULT that leaves out null values.
 */
package app.model;

import com.google.auto.value.AutoValue;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.util.List;

@SuppressWarnings("nullness")
@AutoValue
public abstract class MediaList {

    public static MediaList create(List<MediaItem> items) {
        return new AutoValue_MediaList(items);
    }

    public abstract List<MediaItem> getItems();

    /**
     * Each call builds a new encoder instead of sharing one instance.
     */
    public static DataEncoder defaults() {
        return new JsonDataEncoderBuilder()
                .configureWith(MediaListConfig.DEFAULT)
                .ignoreNullValues(true)
                .build();
    }

}
