/*
 * Puts a pager of order cards over the map that OrderMapFragment manages, and keeps the card, the
 * selection and the map camera in step. setupList creates the adapter once per instance, and
 * restoreList hands it to each new pager that onCreateView builds. Code-driven moves clear
 * swipePending around setCurrentItem, so only user swipes are logged as flips. After a swipe, the
 * marker refresh and zoom wait on the shared handler, so a burst of swipes updates the map once.
 */
package app.orders;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.model.order.Order;

import java.util.ArrayList;
import java.util.List;

import app.R;
import app.analytics.AnalyticsTracker;
import app.listener.NavigatorHost;
import app.order.nav.OrdersAdapter;
import app.util.ViewUtils;

/**
 * Shows orders as pages in a pager and keeps the selected page and the map zoom in step.
 */
public class OrderPagerMapFragment extends OrderMapFragment {

    /**
     * Made once in setupList and kept across view rebuilds, while pager is replaced by each
     * onCreateView.
     */
    private OrdersAdapter adapter;
    private ViewPager pager;
    /**
     * Shared by page changes; cleared in onDestroyView so delayed map updates never run after the
     * view is gone.
     */
    private Handler handler = new Handler();
    private PageChangeListener pageListener;

    @Override
    protected void restoreList(View view) {
        // The pager here is new but the adapter is the old one, so the cards come back without
        // reloading orders.
        pager.setAdapter(adapter);
    }

    @Override
    protected void setupList(View view) {
        adapter = new OrdersAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
    }

    @Override
    protected void onOrdersLoaded(List<Order> list, boolean keepPos, boolean isLastRoute) {
        // Pages are rebuilt in every case; with keepPos true the pager stays on its current index.
        adapter.setOrders(list, isLastRoute);
        // When the position is not kept, the pager and the selection both go back to the first
        // order.
        if (!keepPos) {
            // Cleared so onPageSelected does not log this move as a flip, and set again right
            // after, since setCurrentItem(0) while already on page 0 fires no selection that would
            // reset it.
            pageListener.swipePending = false;
            pager.setCurrentItem(0);
            pageListener.swipePending = true;
            highlightOrder(0);
        }
    }

    @Override
    public void highlightOrder(int page) {
        // Selection and zoom happen now, but the pager move is posted. If that move changes the
        // page, onPageSelected runs selectIndex again and schedules a marker refresh.
        selectIndex(page);
        scrollToPage(page);
        zoomToSelectedOrder();
    }

    private void scrollToPage(final int page) {
        // Posted rather than called directly, so the page change runs on a later pass of the
        // message queue, after the adapter update that came before it.
        pager.post(new Runnable() {
            @Override
            public void run() {
                pageListener.swipePending = false;
                pager.setCurrentItem(page);
                pageListener.swipePending = true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        // Both run before onViewCreated, so pager is set by the time setupList or restoreList uses
        // it.
        initMapView(view);
        initPager(view);
        // Kept hidden until onMapReady makes it visible.
        ViewUtils.setVisible(false, view.findViewById(R.id.map_container));
        return view;
    }

    private void initPager(View view) {
        pager = view.findViewById(R.id.pager);
        pageListener = new PageChangeListener();
        pager.addOnPageChangeListener(pageListener);
        // With clipping off, the side padding leaves room for the neighbouring pages to show at
        // the edges.
        pager.setClipToPadding(false);
        int pagerPadding = getResources().getDimensionPixelSize(R.dimen.pager_padding);
        pager.setPadding(pagerPadding, 0, pagerPadding, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // The map can become ready after the view is destroyed; then there is nothing to pad or
        // show.
        if (getView() != null) {
            // The map and its container get the same 48 dp bottom inset.
            map.setPadding(0, 0, 0, ViewUtils.dpToPx(48));
            getView().findViewById(R.id.map_container).setPadding(0, 0, 0, ViewUtils.dpToPx(48));
            // Shown only now, undoing the hide from onCreateView. The host activity is then told
            // and must implement NavigatorHost, or the cast throws ClassCastException.
            ViewUtils.setVisible(true, getView().findViewById(R.id.map_container));
            // The host waits for this to fill the pager with the tapped route and order.
            ((NavigatorHost) getActivity()).onPagerReady();
        }
    }

    @Override
    public void clearOrders() {
        super.clearOrders();
        // The adapter is null until setupList has run.
        if (adapter != null) {
            // An empty list leaves the pager with no pages until the next onOrdersLoaded.
            adapter.setOrders(new ArrayList<Order>(), false);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Read and reset to true on every selection; while true, the selection is reported as a
         * flip. Page changes made by code clear it around their setCurrentItem.
         */
        private boolean swipePending = true;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
        }

        @Override
        public void onPageSelected(final int position) {
            // A user swipe arrives with the flag true and is logged; a move from scrollToPage
            // arrives with it false and is not.
            if (swipePending) {
                OrderApp.getAnalyticsTracker(getActivity()).onOrderDetailClick(AnalyticsTracker.DetailClick.FLIP);
            }
            swipePending = true;
            selectIndex(position);
            // Drops any pending update, so after fast swipes only the last selection within 200 ms
            // refreshes the markers and zooms.
            handler.removeCallbacksAndMessages(null);
            // Example: swipes at 0, 100 and 150 ms remove the first two runnables, and only the
            // one posted at 150 ms runs, at 350 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshMarkers(false);
                    zoomToSelectedOrder();
                }
            }, 200);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
