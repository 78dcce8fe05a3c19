package app.analytics2;

/**
 * The data that an event or a frame carries.
 */
public interface EventParams {
}
