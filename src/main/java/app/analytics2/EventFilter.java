/*
 * Caps analytics event frames by kind: standard events by a count of distinct ids, and custom
 * events by distinct ids and distinct names, each recorded in its own set until reset clears them
 * all. A flush frame is kept and paired with a flush event carrying the number of distinct ids
 * seen and whether no id was dropped. Other frame types pass unchanged.
 */
package app.analytics2;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Coarsely filters events to ensure that the number of events stays below a
 * threshold specified by {@link #CUSTOM_TOTAL_LIMIT} and
 * {@link #CUSTOM_NAME_LIMIT}.
 * </p>
 */
public final class EventFilter implements FrameFilter {
	/**
	 * Maximum number of unique observed event names.
	 */
	private static final int CUSTOM_NAME_LIMIT = 500;

	/**
	 * Maximum number of named events.
	 */
	private static final int CUSTOM_TOTAL_LIMIT = 1000;

	/**
	 * Maximum number of standard events.
	 */
	private static final int STANDARD_EVENT_LIMIT = 1000;

	private final Set<Integer> seenEvents = new HashSet<Integer>();
	private final Set<Integer> droppedEvents = new HashSet<Integer>();
	private final Set<String> eventNames = new HashSet<String>();
	private final Set<Integer> namedEvents = new HashSet<Integer>();
	private final Set<Integer> standardEvents = new HashSet<Integer>();

	/**
	 * Priority only counts when the event is not also disabled.
	 */
	private static boolean isPriority(final AnalyticsEventData event) {
		return event.priority && !event.disabled;
	}

	@Override
	public final void reset() {
		seenEvents.clear();
		droppedEvents.clear();
		eventNames.clear();
		namedEvents.clear();
		standardEvents.clear();
	}

	@Override
	public final Result onFrame(final Frame frame) {
		// Include event counts alongside active flush
		if (frame.getType().equals(FrameType.FLUSH_FRAME)) {
			FlushPayload payload = new FlushPayload(seenEvents.size(), droppedEvents.isEmpty());
			FlushEvent event = new FlushEvent(payload);
			return new Result(DropPolicy.DO_NOT_DROP, event);
		}

		if (!frame.getType().equals(FrameType.ANALYTICS_EVENT)) {
			return KEEP;
		}

		AnalyticsEventData event = (AnalyticsEventData) frame.getEvent();
		String eventName = event.eventName;
		int eventId = event.eventId;

		// Every analytics event id is recorded before any check, so dropped ids still count toward
		// the flush total.
		seenEvents.add(eventId);

		if (event.type != AnalyticsEventData.EventType.CUSTOM) {
			// Once 1000 distinct standard ids are held, every further non-priority standard event
			// is dropped, even one whose id is already held.
			if (standardEvents.size() >= STANDARD_EVENT_LIMIT && !isPriority(event)) {
				droppedEvents.add(eventId);
				return TOO_MANY_STANDARD;
			}

			standardEvents.add(eventId);
			return KEEP;
		}

		if (TextUtils.isEmpty(eventName)) {
			droppedEvents.add(eventId);
			return MISSING_NAME;
		} else if (isPriority(event) && !namedEvents.contains(eventId)) {
			droppedEvents.add(eventId);
			return PRIORITY_NOT_SEEN;
		} else if (namedEvents.size() >= CUSTOM_TOTAL_LIMIT && !isPriority(event)) {
			droppedEvents.add(eventId);
			return TOO_MANY_CUSTOM;
		} else if (!eventNames.contains(eventName) && eventNames.size() >= CUSTOM_NAME_LIMIT) {
			droppedEvents.add(eventId);
			return TOO_MANY_NAMES;
		}

		eventNames.add(eventName);
		namedEvents.add(eventId);
		return KEEP;
	}
}
