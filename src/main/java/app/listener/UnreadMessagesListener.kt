/*
 * Callback for a change in the unread chat state, with one method taking the new value.
 */
package app.listener

interface UnreadMessagesListener {
    /**
     * Receives the new state; true means chat messages wait unread.
     */
    fun onUnreadChanged(hasUnread: Boolean)
}
