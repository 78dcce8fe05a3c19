/*
 * Lists order states with int codes zero to five, matching declaration order.
 */
package a6;

public enum OrderStatus {

    INACTIVE(0x0),
    ACTIVE(0x1),
    CONFIRMED_IN_TIME(0x2),
    CONFIRMED_OVERDUE(0x3),
    REJECTED(0x4),
    TRANSFERRED(0x5);

    public final int code;

    OrderStatus(final int code) {
        this.code = code;
    }

}
