package app.order.format;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.jalberix.ordermanagement.model.order.Order;

import a6.DimenIds;
import a6.DrawableIds;
import a6.OrderStatus;
import app.util.OrderFormatter;
import app.util.ViewUtils;

/**
 * Utils for deadline state formatting.
 */
public class OrderStatusHelper {
    /** Possible states of order deadline. */
    public enum DeadlineState {
        IN_TIME, OVERDUE, NONE
    }

    /**
     * Formats the deadline delay, signed by the deadline state.
     */
    public static String formatDelay(Context context, DeadlineState deadlineState, long deadlineMillis) {
        // NONE gives an empty string, so no sign or duration is shown.
        if (deadlineState == DeadlineState.NONE)
            return "";

        // The input is in milliseconds and is passed on as whole seconds, e.g. 90500 becomes 90.
        String deadlineDelay = OrderFormatter.formatDuration(context, deadlineMillis / 1000);
        // The sign comes from the state, not from deadlineMillis: "+" when in time, "-" when
        // overdue.
        return (deadlineState == DeadlineState.IN_TIME ? "+" : "-") + deadlineDelay;
    }

    /**
     * Returns resource id for appropriate order status label
     */
    public static int statusLabelRes(Order order) {
        // The confirmed flag wins when both flag bits are set.
        if (isFlaggedConfirmed(order)) return DrawableIds.label_flag_high;
        if (isFlaggedRejected(order)) return DrawableIds.label_flag_low;
        return DrawableIds.empty;
    }

    /** Returns color for target order icon. */
    public static int statusColor(Context ctx, Order order, boolean selected) {
        DeadlineState deadlineState = deadlineState(order);

        // Selection mutes only orders without a deadline state. Selected confirmed orders still
        // get their flag or confirmation color.
        if (selected && deadlineState == DeadlineState.NONE)
            return ContextCompat.getColor(ctx, DimenIds.status_muted);

        // Flags are checked before confirmation, so a flagged confirmed order takes its flag
        // color.
        if (isFlaggedConfirmed(order))
            return ContextCompat.getColor(ctx, DimenIds.status_in_time);

        if (isFlaggedRejected(order))
            return ContextCompat.getColor(ctx, DimenIds.status_overdue);

        if (isConfirmed(order))
            return ContextCompat.getColor(ctx, DimenIds.status_in_time);

        return ContextCompat.getColor(ctx, DimenIds.status_default);
    }

    /** Get deadline state of target order. */
    public static DeadlineState deadlineState(Order order) {
        // Only confirmed orders have a deadline state. A time span of zero counts as in time.
        if (isConfirmed(order)) {
            long deadlineTimespan = OrderFormatter.getTimeSpan(order);
            return deadlineTimespan >= 0 ? DeadlineState.IN_TIME : DeadlineState.OVERDUE;
        }
        return DeadlineState.NONE;
    }

    /** Returns drawable resource id for target order status. */
    public static int statusBackgroundRes(Context ctx, Order order, boolean selected) {
        boolean missed = order.isMissed();
        DeadlineState deadlineState = deadlineState(order);

        // Checks run in priority order: selection first, then missed, then deadline state.
        if (selected) return DrawableIds.bg_selected;
        if (missed) return DrawableIds.bg_missed;
        // Only the confirmed flag changes the background; the rejected flag has no effect here.
        if (deadlineState != DeadlineState.NONE) {
            if (deadlineState == DeadlineState.IN_TIME) {
                if (isFlaggedConfirmed(order))
                    return DrawableIds.bg_in_time_flagged;
                return DrawableIds.bg_in_time;
            } else { // DeadlineState.OVERDUE == deadlineState
                if (isFlaggedConfirmed(order))
                    return DrawableIds.bg_overdue_flagged;
                return DrawableIds.bg_overdue;
            }
        }
        return DrawableIds.bg_default;
    }

    /** Returns resource id of status color for target order. */
    public static int statusColorRes(Order order) {
        boolean missed = order.isMissed();
        DeadlineState deadlineState = deadlineState(order);

        // Missed takes precedence over any deadline state.
        if (missed) return DimenIds.status_muted;
        if (deadlineState != DeadlineState.NONE)
            return DimenIds.status_closed;
        return DimenIds.status_open;
    }

    /** Returns drawable for deadline state. */
    public static Drawable deadlineIcon(Context ctx, DeadlineState state) {
        switch (state) {
            case NONE:
                return ContextCompat.getDrawable(ctx, DrawableIds.empty);
            case IN_TIME:
                return ViewUtils.getTintedDrawable(ctx, DrawableIds.ic_deadline, DimenIds.status_in_time);
            case OVERDUE:
                return ViewUtils.getTintedDrawable(ctx, DrawableIds.ic_deadline, DimenIds.status_overdue);
            // No current constant reaches this. A null state throws NullPointerException at the
            // switch.
            default:
                return ContextCompat.getDrawable(ctx, DrawableIds.empty);
        }
    }

    public static boolean isActive(Order order) {
        return order.getS() == OrderStatus.ACTIVE.code;
    }

    /** Check if order is in confirmed state. */
    public static boolean isConfirmed(Order order) {
        // REJECTED counts as confirmed here, so rejected orders also get an IN_TIME or OVERDUE
        // state.
        int status = order.getS();
        return status == OrderStatus.CONFIRMED_IN_TIME.code
                || status == OrderStatus.CONFIRMED_OVERDUE.code
                || status == OrderStatus.REJECTED.code;
    }

    /** Check if order has the 0x200 flag set. */
    public static boolean isFlaggedConfirmed(Order order) {
        // Tests bit 0x0200 of getSf, independently of bit 0x0100, so both flags may be set at
        // once.
        return ((order.getSf() & Order.FLAG_ORDER_CONFIRMED) == Order.FLAG_ORDER_CONFIRMED);
    }

    public static boolean isFlaggedAny(Order order) {
        return isFlaggedConfirmed(order) || isFlaggedRejected(order);
    }

    public static boolean isFlaggedRejected(Order order) {
        return ((order.getSf() & Order.FLAG_ORDER_REJECTED) == Order.FLAG_ORDER_REJECTED);
    }
}
