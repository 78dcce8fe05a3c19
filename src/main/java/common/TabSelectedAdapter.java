/*
 * Gives TabLayout a listener base that does nothing on select, unselect or reselect; an instance
 * added as it is ignores every tab event.
 */
package common;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab listener with empty callbacks, so subclasses override only the ones they need.
 */
public class TabSelectedAdapter implements TabLayout.OnTabSelectedListener {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
