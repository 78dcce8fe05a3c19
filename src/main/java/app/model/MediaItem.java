package app.model;

/**
 * One entry of a {@link MediaList}. It holds no values of its own.
 */
public final class MediaItem {
}
