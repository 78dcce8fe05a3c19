/*
 * Checks how OrderStatusHelper turns an order's status code, flag bits and times into a label
 * drawable, a deadline state, a signed delay text, a background drawable and a colour resource.
 * Every case builds its order through order(), which fixes vt at 10000 and varies only status,
 * flags and st, so each assertion isolates one input. The Robolectric context is passed only to
 * the calls that read strings or resources: the delay text and the background.
 */
package app.order.format;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.model.order.Params;
import com.jalberix.ordermanagement.model.order.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import a6.DimenIds;
import a6.DrawableIds;
import a6.OrderStatus;

/** How an order's status, flags and times decide its label, deadline state and marker. */
@RunWith(RobolectricTestRunner.class)
public class OrderStatusHelperTest {
    /**
     * Robolectric's application, handed to formatDelay and statusBackgroundRes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** An order due at second 10000 (vt), done at st. */
    static Order order(OrderStatus status, long flags, long st) {
        Route route = new Route();
        route.setVt(10_000);
        Params params = new Params();
        params.setR(route);
        Order order = new Order();
        order.setS(status.code);
        order.setSf(flags);
        order.setSt(st);
        order.setP(params);
        return order;
    }

    @Test
    public void flagsGiveTheLabelAndOnlyFinishedOrdersHaveADeadlineState() {
        // 0x300 carries both the 0x200 and 0x100 bits and still gives the high label, so the 0x200
        // bit wins over 0x100; with no flag bits the default marker comes back.
        assertEquals(DrawableIds.label_flag_high, OrderStatusHelper.statusLabelRes(order(OrderStatus.ACTIVE, 0x200, 0)));
        assertEquals(DrawableIds.label_flag_high, OrderStatusHelper.statusLabelRes(order(OrderStatus.ACTIVE, 0x300, 0)));
        assertEquals(DrawableIds.label_flag_low, OrderStatusHelper.statusLabelRes(order(OrderStatus.ACTIVE, 0x100, 0)));
        assertEquals(DrawableIds.defaultMarker, OrderStatusHelper.statusLabelRes(order(OrderStatus.ACTIVE, 0, 0)));

        // An ACTIVE order stays NONE even with st at 20000, well past vt, so the times alone do
        // not decide the state; a REJECTED order counts as OVERDUE.
        assertEquals(OrderStatusHelper.DeadlineState.NONE, OrderStatusHelper.deadlineState(order(OrderStatus.ACTIVE, 0, 20_000)));
        assertEquals(OrderStatusHelper.DeadlineState.IN_TIME, OrderStatusHelper.deadlineState(order(OrderStatus.CONFIRMED_IN_TIME, 0, 10_000)));
        assertEquals(OrderStatusHelper.DeadlineState.OVERDUE, OrderStatusHelper.deadlineState(order(OrderStatus.CONFIRMED_OVERDUE, 0, 10_001)));
        assertEquals(OrderStatusHelper.DeadlineState.OVERDUE, OrderStatusHelper.deadlineState(order(OrderStatus.REJECTED, 0, 15_400)));

        // The delay is given in milliseconds; its sign comes from the state.
        assertEquals("+1 min", OrderStatusHelper.formatDelay(context, OrderStatusHelper.DeadlineState.IN_TIME, 90_500));
        // 5_400_000 ms is 5400 s, one hour and thirty minutes, and OVERDUE prefixes "-". The line
        // above shows 90_500 ms (90.5 s) as "+1 min" under IN_TIME. NONE gives an empty string
        // whatever the delay.
        assertEquals("-1 h 30 min", OrderStatusHelper.formatDelay(context, OrderStatusHelper.DeadlineState.OVERDUE, 5_400_000));
        assertEquals("", OrderStatusHelper.formatDelay(context, OrderStatusHelper.DeadlineState.NONE, 5_400_000));
    }

    @Test
    public void markerFollowsSelectionThenMissedThenDeadline() {
        Order missed = order(OrderStatus.ACTIVE, 0, 0);
        missed.setMissed(true);
        // Selection wins over missed: the same missed order gets bg_selected when selected and
        // bg_missed otherwise, and its colour is the muted one.
        assertEquals(DrawableIds.bg_selected, OrderStatusHelper.statusBackgroundRes(context, missed, true));
        assertEquals(DrawableIds.bg_missed, OrderStatusHelper.statusBackgroundRes(context, missed, false));
        assertEquals(DimenIds.status_muted, OrderStatusHelper.statusColorRes(missed));

        // A CONFIRMED_OVERDUE order with the 0x200 bit takes the flagged overdue background, and a
        // finished order takes the closed colour.
        Order late = order(OrderStatus.CONFIRMED_OVERDUE, 0x200, 12_000);
        assertEquals(DrawableIds.bg_overdue_flagged, OrderStatusHelper.statusBackgroundRes(context, late, false));
        assertEquals(DimenIds.status_closed, OrderStatusHelper.statusColorRes(late));
        // The rejected flag does not change the background.
        assertEquals(DrawableIds.bg_in_time, OrderStatusHelper.statusBackgroundRes(context, order(OrderStatus.CONFIRMED_IN_TIME, 0x100, 9_000), false));

        Order open = order(OrderStatus.ACTIVE, 0, 0);
        // An ACTIVE order that is neither missed nor selected falls through to the default
        // background and the open colour.
        assertEquals(DrawableIds.bg_default, OrderStatusHelper.statusBackgroundRes(context, open, false));
        assertEquals(DimenIds.status_open, OrderStatusHelper.statusColorRes(open));
    }
}
