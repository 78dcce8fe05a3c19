/*
 * Three age grades of stored orders, whose ordinals run from newest to oldest.
 */
package listener;

/** How old the stored orders are: FRESH and MEDIUM are shown as they are, OLD are loaded again. */
public enum OrderFreshness {
    FRESH, MEDIUM, OLD
}
