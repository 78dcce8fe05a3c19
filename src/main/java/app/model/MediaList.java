package app.model;

import com.google.auto.value.AutoValue;

import java.util.List;

@SuppressWarnings("nullness")
@AutoValue
public abstract class MediaList {

    /**
     * Delegates to the AutoValue-generated subclass, which supplies getItems, equals, hashCode and
     * toString.
     */
    public static MediaList create(List<MediaItem> items) {
        return new AutoValue_MediaList(items);
    }

    public abstract List<MediaItem> getItems();

    public static z4.a_2 defaults() {
        return new b5.d_2()
                .j(MediaListConfig.DEFAULT)
                .k(true)
                .i();
    }

}
