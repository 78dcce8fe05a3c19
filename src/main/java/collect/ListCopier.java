/*
 * Copies a list into a new ArrayList. The items are the same objects, not copies, and a null list
 * throws.
 */
package collect;

import java.util.ArrayList;
import java.util.List;

public final class ListCopier {
    private ListCopier() {
    }

    /** A new list with the same items, so the caller may change it without touching the original. */
    public static <T> List<T> copy(List<T> list) {
        return new ArrayList<>(list);
    }
}
