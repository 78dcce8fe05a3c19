package app.base;

/**
 * A source of items.
 */
public interface BaseSource {
}
