package app.listener;

import app.order.nav.MainNavigator;

/**
 * The host activity of the order screens, as its fragments see it.
 */
public interface NavigatorHost {
    /**
     * Navigation controller that knows which panes are shown.
     */
    MainNavigator getNavigator();

    /**
     * Called once the pager map is ready to take orders.
     */
    void onPagerReady();
}
