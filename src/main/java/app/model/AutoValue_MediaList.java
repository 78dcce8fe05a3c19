/*
 * Immutable value form of MediaList, with toString, equals and hashCode all based on items alone.
 */
package app.model;

import java.util.List;

/**
 * The value class of {@link MediaList}, as AutoValue writes it (no annotation processor runs in
 * this build).
 */
final class AutoValue_MediaList extends MediaList {

    private final List<MediaItem> items;

    AutoValue_MediaList(List<MediaItem> items) {
        if (items == null) {
            // A null list fails here, so the other methods use items without checks.
            throw new NullPointerException("Null items");
        }
        this.items = items;
    }

    @Override
    public List<MediaItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "MediaList{items=" + items + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any MediaList with equal items counts as equal, whatever its class.
        if (o instanceof MediaList) {
            MediaList that = (MediaList) o;
            return this.items.equals(that.getItems());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // An empty list, whose hashCode is 1, gives 1000003 ^ 1 = 1000002.
        h ^= items.hashCode();
        return h;
    }
}
