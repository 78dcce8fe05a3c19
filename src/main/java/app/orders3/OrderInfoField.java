/*
 * Builds the detail lines for one order as pairs of display text and label resource id.
 * collectFields formats each value, mostly through OrderFormatter, and addIfNotEmpty keeps only
 * the non-empty ones, so the number of lines varies by order. The constructor is private, so every
 * instance comes from collectFields.
 */
package app.orders3;

import a6.StringIds;

import android.content.Context;
import android.text.TextUtils;

import com.jalberix.ordermanagement.model.order.Order;

import java.util.ArrayList;
import java.util.List;

import app.util.OrderFormatter;

/**
 * One labelled line of order details; resId is the string resource for its label.
 */
public class OrderInfoField {

    /**
     * Never null or empty, since addIfNotEmpty is the only caller of the constructor.
     */
    private final String text;
    private final int resId;

    private OrderInfoField(String text, int resId) {
        this.resId = resId;
        this.text = text;
    }

    /**
     * Null or empty text adds nothing, so only fields that have a value produce a line.
     */
    private static void addIfNotEmpty(List<OrderInfoField> list, String text, int resId) {
        if (!TextUtils.isEmpty(text)) {
            list.add(new OrderInfoField(text, resId));
        }
    }

    /**
     * The order of the calls below is the order of the returned list.
     */
    public static List<OrderInfoField> collectFields(Context context, Order order) {
        // Example: if only the name, the arrival time and the code format to non-empty text, the
        // result is those three fields in that order, whether or not the order has status flags.
        List<OrderInfoField> messages = new ArrayList<>();
        addIfNotEmpty(messages, order.getP().getN(), StringIds.labelName);
        addIfNotEmpty(messages, OrderFormatter.getTitleText(order), StringIds.labelTitle);
        addIfNotEmpty(messages, OrderFormatter.formatArrivalTime(context, order), StringIds.labelArrivalTime);
        addIfNotEmpty(messages, OrderFormatter.formatTimeIfCompleted(context, order), StringIds.labelCompletionTime);
        addIfNotEmpty(messages, OrderFormatter.formatUnloadDuration(context, order), StringIds.labelUnloadDuration);
        addIfNotEmpty(messages, OrderFormatter.getCodeOrEmpty(order), StringIds.labelCode);

        // Weight and volume are listed only when the order has no status flags.
        if (!OrderFormatter.hasStatusFlags(order)) {
            // Skipped for flagged orders even when they would format to non-empty text.
            addIfNotEmpty(messages, OrderFormatter.formatWeight(context, order), StringIds.labelWeight);
            addIfNotEmpty(messages, OrderFormatter.formatVolume(context, order), StringIds.labelVolume);
        }

        return messages;
    }

    public String getText() {
        return text;
    }

    public int getResId() {
        return resId;
    }

}
