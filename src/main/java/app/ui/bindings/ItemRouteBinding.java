/*
 * Gives typed access to a route row's eight text views. inflate builds a row with no parent and
 * binds it. bind walks the views in a fixed order, from routeName to valueTotalText, looks each
 * one up only after the one before succeeded, and throws on the first that is missing. The root is
 * cast only after all eight are found, so a missing child is reported before a wrong root type.
 */
package app.ui.bindings;

import a6.LayoutIds;
import a6.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

/**
 * Typed references for one row of the route list. The root is the clickable row itself, so
 * getRoot() and row return the same object. All eight text views are required.
 */
public final class ItemRouteBinding {
    /**
     * The same object that getRoot returns, so callers can use either.
     */
    public final LinearLayout row;

    public final TextView routeName;
    public final TextView badge;
    public final TextView countText;
    public final TextView dateText;
    public final TextView addressText;
    public final TextView codeTotalText;
    public final TextView wayTotalText;
    public final TextView valueTotalText;

    private ItemRouteBinding(
            LinearLayout row, TextView routeName, TextView badge, TextView countText,
            TextView dateText, TextView addressText, TextView codeTotalText,
            TextView wayTotalText, TextView valueTotalText
    ) {
        this.row = row;
        this.routeName = routeName;
        this.badge = badge;
        this.countText = countText;
        this.dateText = dateText;
        this.addressText = addressText;
        this.codeTotalText = codeTotalText;
        this.wayTotalText = wayTotalText;
        this.valueTotalText = valueTotalText;
    }

    public LinearLayout getRoot() {
        return row;
    }

    /**
     * Inflates with no parent, so the root's own layout params are not kept.
     */
    public static ItemRouteBinding inflate(LayoutInflater inflater) {
        // Never attached here; whoever receives the row must add it to a parent.
        return bind(inflater.inflate(LayoutIds.itemRoute, null, false));
    }

    /**
     * Reports the first missing view by resource name. rootView must be a LinearLayout or the
     * cast throws ClassCastException.
     */
    public static ItemRouteBinding bind(View rootView) {
        // Tracks the id being looked up, so the failure below names the first missing view.
        int id;
        id = ViewIds.routeName;
        // Each lookup searches the row's children, so an id on the row itself would not count.
        TextView routeName = ViewBindings.findChildViewById(rootView, id);
        if (routeName != null) {
            id = ViewIds.badge;
            TextView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge != null) {
                id = ViewIds.countText;
                TextView countText = ViewBindings.findChildViewById(rootView, id);
                if (countText != null) {
                    id = ViewIds.dateText;
                    TextView dateText = ViewBindings.findChildViewById(rootView, id);
                    if (dateText != null) {
                        id = ViewIds.addressText;
                        TextView addressText = ViewBindings.findChildViewById(rootView, id);
                        if (addressText != null) {
                            id = ViewIds.codeTotalText;
                            TextView codeTotalText = ViewBindings.findChildViewById(rootView, id);
                            if (codeTotalText != null) {
                                id = ViewIds.wayTotalText;
                                TextView wayTotalText = ViewBindings.findChildViewById(rootView, id);
                                if (wayTotalText != null) {
                                    id = ViewIds.valueTotalText;
                                    TextView valueTotalText = ViewBindings.findChildViewById(rootView, id);
                                    if (valueTotalText != null) {
                                        // The cast comes last: a root that is not a LinearLayout
                                        // fails here with ClassCastException only if all eight
                                        // children exist.
                                        LinearLayout row = (LinearLayout) rootView;
                                        return new ItemRouteBinding(
                                                row, routeName, badge, countText, dateText, addressText, codeTotalText,
                                                wayTotalText, valueTotalText
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the first six views exist and wayTotalText does not, id is
        // ViewIds.wayTotalText here and valueTotalText is never searched.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as a NullPointerException, the same failure each binding here uses for a missing
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
