/*
 * Process-wide bus that hands each FrameEvent to the subscribed handlers. There is no way to
 * unsubscribe.
 */
package app.analytics2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted event to the handlers subscribed at that moment, on the posting thread.
 */
public final class EventBus {
	private static final EventBus INSTANCE = new EventBus();

	/**
	 * Posts iterate over a snapshot, so a handler added during a post is not called in that post.
	 * A handler subscribed twice is called twice.
	 */
	private final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

	public static EventBus getInstance() {
		return INSTANCE;
	}

	public void subscribe(final EventHandler handler) {
		handlers.add(handler);
	}

	public void post(final FrameEvent event) {
		for (EventHandler handler : handlers) {
			// If a handler throws, the loop stops, the later handlers miss the event, and the
			// exception reaches the poster.
			handler.onEvent(event);
		}
	}

	private EventBus() {
	}
}
