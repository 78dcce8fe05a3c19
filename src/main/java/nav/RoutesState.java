/*
 * Holds HomeActivity's route screen state in a fragment that is retained across configuration
 * changes, so the orders and the selection outlive a recreated activity. Callers read and write
 * the fields through plain getters and setters. hasRoute, isEmpty and isHighlighted derive their
 * answers from those fields, and clear resets everything except the mode. The map and the array
 * are handed out and taken in as the same objects, so changes made through them show up here.
 */
package nav;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.order.nav.MainTab;

import com.jalberix.ordermanagement.model.order.Order;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Headless fragment kept across configuration changes: HomeActivity's route data, the selected
 * and last routes, the route tabs and the screen mode. Route ids of -1 mean none.
 */
public class RoutesState extends Fragment {
    private MainTab mode;
    /**
     * A LinkedHashMap keeps routes in insertion order. setOrdersByRoute may replace it with any
     * map, even null, and hasRoute and isEmpty both allow for null.
     */
    private Map<Long, List<Order>> ordersByRoute = new LinkedHashMap<>();
    private long selectedRouteId = -1;
    private long lastRouteId = -1;
    private Long[] routeIds = new Long[0];
    private int selectedTab;
    private int lastRouteTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this same object when the activity is recreated; it does not keep
        // anything if the process is killed.
        setRetainInstance(true);
    }

    public MainTab getMode() {
        return mode;
    }

    public void setMode(MainTab mode) {
        this.mode = mode;
    }

    public Map<Long, List<Order>> getOrdersByRoute() {
        return ordersByRoute;
    }

    public void setOrdersByRoute(Map<Long, List<Order>> ordersByRoute) {
        this.ordersByRoute = ordersByRoute;
    }

    public long getSelectedRouteId() {
        return selectedRouteId;
    }

    public void setSelectedRouteId(long selectedRouteId) {
        this.selectedRouteId = selectedRouteId;
    }

    public long getLastRouteId() {
        return lastRouteId;
    }

    public void setLastRouteId(long lastRouteId) {
        this.lastRouteId = lastRouteId;
    }

    public Long[] getRouteIds() {
        return routeIds;
    }

    public void setRouteIds(Long[] routeIds) {
        this.routeIds = routeIds;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public void setLastRouteTab(int lastRouteTab) {
        this.lastRouteTab = lastRouteTab;
    }

    /**
     * True while the selected route is the last one.
     */
    public boolean isHighlighted() {
        // Two unset ids, both -1, also count as highlighted.
        return selectedRouteId == lastRouteId;
    }

    public boolean hasRoute(long routeId) {
        return ordersByRoute != null && ordersByRoute.containsKey(routeId);
    }

    public boolean isEmpty() {
        return ordersByRoute == null || ordersByRoute.isEmpty();
    }

    /**
     * Forgets the routes, the tabs and the selection; the mode stays.
     */
    public void clear() {
        ordersByRoute = new LinkedHashMap<>();
        selectedRouteId = -1;
        lastRouteId = -1;
        routeIds = new Long[0];
        selectedTab = 0;
        lastRouteTab = -1;
    }
}
