/*
 * Displays one order as a summary row inside a fragment and opens that order's detail screen when
 * the row is tapped. setOrderData must be called before the view is created, because onCreateView
 * reads the stored fields once to bind the row. The click listener reads the same fields later,
 * when it fires.
 */
package app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;
import app.orders2.OrderViewHolder;
import a6.LayoutIds;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.ui.BaseFragmentActivity;
import com.jalberix.ordermanagement.ui.main.OrderDetailFragment;

public class OrderTopFragment extends Fragment {

    private Order order;
    private boolean showDetails;
    private boolean firstWarehouse;
    private boolean isLastRoute;
    private int position;

    /**
     * Values are kept only in plain fields, so a call made after onCreateView changes what a later
     * click opens but does not rebind the row already shown.
     */
    public void setOrderData(Order order,
                             boolean showDetails,
                             boolean firstWarehouse,
                             boolean isLastRoute,
                             int position) {
        this.order = order;
        this.showDetails = showDetails;
        this.firstWarehouse = firstWarehouse;
        this.isLastRoute = isLastRoute;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.orderTop, container, false);

        // With no order, the inflated layout is returned unbound and gets no click listener.
        if (order != null) {
             OrderViewHolder holder = new OrderViewHolder(view, false);
             holder.bind(getContext(), order, isLastRoute, showDetails, false, firstWarehouse, position);
             view.setOnClickListener(new TopClickListener());
        }
        return view;
    }

    private class TopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Checked again because setOrderData may have replaced the order with null after the
            // row was bound.
            if (order != null) {
                OrderApp.getAnalyticsTracker(getActivity()).onOrderDetailClick(AnalyticsTracker.DetailClick.CLICK_TOP);
                // Passes the order, firstWarehouse and position to the detail screen, but not
                // showDetails or isLastRoute.
                BaseFragmentActivity.launch(getActivity(), OrderDetailFragment.class,
                        OrderDetailFragment.createArguments(order, firstWarehouse, position));
            }
        }
    }
}
