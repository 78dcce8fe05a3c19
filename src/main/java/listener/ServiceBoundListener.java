/*
 * A single callback with no arguments; it carries no service reference itself.
 */
package listener;

/**
 * A content fragment told when its host activity has bound UpdateService.
 */
public interface ServiceBoundListener {
    void onServiceBound();
}
