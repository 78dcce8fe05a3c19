/*
 * Holds the three FrameLayouts of the order actions row under their LinearLayout root. bind is the
 * only way to build one. It looks each child up by id below the root and passes them to the
 * private constructor, so a binding never holds a null child.
 */
package app.ui.bindings;

import a6.ViewIds;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Typed references for the order_actions layout that the comments layout includes: the call,
 * reject and confirm buttons, bound as cameraLayout, photoLayout and signLayout. All three are
 * required.
 */
public final class OrderActionsBinding {
    /**
     * Returned by getRoot. It is the same view that was passed to bind.
     */
    private final LinearLayout rootLayout;

    public final FrameLayout cameraLayout;
    public final FrameLayout photoLayout;
    public final FrameLayout signLayout;

    private OrderActionsBinding(LinearLayout rootLayout, FrameLayout cameraLayout, FrameLayout photoLayout,
                                FrameLayout signLayout) {
        this.rootLayout = rootLayout;
        this.cameraLayout = cameraLayout;
        this.photoLayout = photoLayout;
        this.signLayout = signLayout;
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Reports the first missing button by resource name. rootView must be a LinearLayout or the
     * cast throws ClassCastException.
     */
    public static OrderActionsBinding bind(View rootView) {
        // id always holds the last id tried, so when a lookup fails the message below names that
        // view. With the call button present and the reject button absent, it names rejectButton.
        int id;
        id = ViewIds.callButton;
        FrameLayout cameraLayout = ViewBindings.findChildViewById(rootView, id);
        if (cameraLayout != null) {
            id = ViewIds.rejectButton;
            FrameLayout photoLayout = ViewBindings.findChildViewById(rootView, id);
            if (photoLayout != null) {
                id = ViewIds.confirmButton;
                FrameLayout signLayout = ViewBindings.findChildViewById(rootView, id);
                if (signLayout != null) {
                    return new OrderActionsBinding((LinearLayout) rootView, cameraLayout, photoLayout, signLayout);
                }
            }
        }
        // Reached only when one of the three lookups returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
