/*
 * Compares two order lists by position and id.
 */
package util;

import com.jalberix.ordermanagement.model.order.Order;

import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /**
     * True when both lists hold the same orders (by id) in the same order; two nulls count as the
     * same, a null and a list do not.
     */
    public static boolean sameOrders(List<Order> first, List<Order> second) {
        if (first == null || second == null) {
            return first == second;
        }
        // Unequal sizes return early, which also keeps the loop's index within both lists.
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            // Order matters: ids 1,2 against 2,1 differ at index 0 and give false.
            if (first.get(i).getId() != second.get(i).getId()) {
                return false;
            }
        }
        return true;
    }
}
