package listener;

/**
 * A content fragment that wants the first say on the Back key of its host activity.
 */
public interface BackPressListener {
    /**
     * @return true when the press was consumed, false to let the activity handle it.
     */
    boolean handlesBackPress();
}
