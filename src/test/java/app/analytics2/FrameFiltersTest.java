/*
 * Tests two analytics frame filters: EventFilter checks custom and standard events against name
 * and count limits, and ErrorThrottleFilter caps repeated errors. Each onFrame call returns a
 * FrameFilter verdict. A flush frame instead returns a frame whose event params hold a summary
 * payload.
 */
package app.analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The limits that keep the analytics SDK's event and error counts bounded. */
public class FrameFiltersTest {

    private static Frame custom(String name, int id, boolean priority) {
        return new Frame(FrameType.ANALYTICS_EVENT,
                new AnalyticsEventData(name, id, AnalyticsEventData.EventType.CUSTOM, priority, false));
    }

    private static Frame error(String errorId) {
        return new Frame(FrameType.ANALYTICS_ERROR, new AnalyticsErrorData(errorId, "m", null, null));
    }

    private static final Frame FLUSH = new Frame(FrameType.FLUSH_FRAME, null);

    @Test
    public void customEventsNeedANameAPriorSightingAndRoomUnderTheLimits() {
        EventFilter filter = new EventFilter();
        assertSame(FrameFilter.MISSING_NAME, filter.onFrame(custom("", 1, false)));
        // A priority event is refused until its name has been kept once; two lines on, the same
        // priority event is kept.
        assertSame(FrameFilter.PRIORITY_NOT_SEEN, filter.onFrame(custom("open", 2, true)));
        assertSame(FrameFilter.KEEP, filter.onFrame(custom("open", 2, false)));
        assertSame(FrameFilter.KEEP, filter.onFrame(custom("open", 2, true)));
        for (int i = 0; i < 499; i++) {
            filter.onFrame(custom("name" + i, 100 + i, false));
        }
        // With open and 499 more names kept, a new name is refused, while the known open still
        // passes on the next line.
        assertSame(FrameFilter.TOO_MANY_NAMES, filter.onFrame(custom("one more", 5000, false)));
        assertSame(FrameFilter.KEEP, filter.onFrame(custom("open", 5001, false)));
        for (int i = 0; i < 499; i++) {
            filter.onFrame(custom("open", 6000 + i, false));
        }
        // Repeating a known name still counts toward the custom event limit, which gives its own
        // verdict once reached.
        assertSame(FrameFilter.TOO_MANY_CUSTOM, filter.onFrame(custom("open", 9999, false)));

        FlushPayload flushed = (FlushPayload) filter.onFrame(FLUSH).event.params;
        // Frames were refused, so the summary is not complete; reset clears that flag and the
        // count.
        assertFalse(flushed.complete);
        filter.reset();
        flushed = (FlushPayload) filter.onFrame(FLUSH).event.params;
        assertEquals(0, flushed.eventCount);
        assertTrue(flushed.complete);
    }

    @Test
    public void standardEventsPastTheLimitPassOnlyWithPriority() {
        EventFilter filter = new EventFilter();
        for (int i = 0; i < 1000; i++) {
            filter.onFrame(new Frame(FrameType.ANALYTICS_EVENT,
                    new AnalyticsEventData("s", i, AnalyticsEventData.EventType.STANDARD, false, false)));
        }
        assertSame(FrameFilter.TOO_MANY_STANDARD, filter.onFrame(new Frame(FrameType.ANALYTICS_EVENT,
                new AnalyticsEventData("s", 1, AnalyticsEventData.EventType.STANDARD, false, false))));
        // Past the limit, only the priority flag differs between the refused frame and the kept
        // one.
        assertSame(FrameFilter.KEEP, filter.onFrame(new Frame(FrameType.ANALYTICS_EVENT,
                new AnalyticsEventData("s", 1, AnalyticsEventData.EventType.STANDARD, true, false))));
        assertEquals(1000, ((FlushPayload) filter.onFrame(FLUSH).event.params).eventCount);
    }

    @Test
    public void errorsPastFiftyAreThrottledButUncaughtOnesAlwaysPass() {
        ErrorThrottleFilter filter = new ErrorThrottleFilter();
        for (int i = 0; i < 50; i++) {
            assertSame(FrameFilter.KEEP, filter.onFrame(error("e")));
        }
        // The 51st error with the same id is throttled, but an uncaught-exception id still passes.
        // The flush then counts 51 of the 52 errors sent.
        assertSame(FrameFilter.THROTTLED, filter.onFrame(error("e")));
        assertSame(FrameFilter.KEEP, filter.onFrame(error(ErrorIds.UNCAUGHT_EXCEPTION_ID.id)));
        assertEquals(51, ((ErrorCountPayload) filter.onFrame(FLUSH).event.params).errorCount);
    }
}
