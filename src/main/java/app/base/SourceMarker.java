package app.base;

/**
 * Marks a type as a source.
 */
public interface SourceMarker {
}
