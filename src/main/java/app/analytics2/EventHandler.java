/*
 * Single-method callback. EventBus.post calls onEvent with each posted FrameEvent.
 */
package app.analytics2;

/**
 * Receives an object: a posted event, or the new value of what it watches.
 */
public interface EventHandler {
	void onEvent(Object object);
}
