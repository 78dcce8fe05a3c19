/*
 * Gives typed access to the order list layout's root, recycler, empty text and progress bar.
 * inflate always inflates detached, adds the root to parent itself when asked, then passes it to
 * bind. bind looks the children up one after another and stops at the first that is missing, so a
 * broken layout fails at once instead of leaving a null field.
 */
package app.ui.bindings;

import a6.LayoutIds;
import a6.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

/**
 * Typed references for the order list layout; all three child views are required.
 */
public final class FragmentOrdersBinding {
    private final FrameLayout rootLayout;

    public final RecyclerView recycler;
    public final TextView emptyView;
    public final ProgressBar progress;

    private FragmentOrdersBinding(FrameLayout rootLayout, RecyclerView recycler, TextView emptyView,
                                  ProgressBar progress) {
        this.rootLayout = rootLayout;
        this.recycler = recycler;
        this.emptyView = emptyView;
        this.progress = progress;
    }

    public FrameLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates detached and adds to parent only when asked. parent must be non-null if
     * attachToParent is true.
     */
    public static FragmentOrdersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false still lets the root's layout params be built for
        // parent's layout type.
        View root = inflater.inflate(LayoutIds.orderList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Reports the first missing view by resource name. rootView must be a FrameLayout or the cast
     * throws ClassCastException.
     */
    public static FragmentOrdersBinding bind(View rootView) {
        // Holds the id of the lookup in progress, so when a lookup returns null the message below
        // names that view.
        int id;
        id = ViewIds.recycler;
        RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
        if (recycler != null) {
            id = ViewIds.emptyView;
            TextView emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView != null) {
                id = ViewIds.progress;
                ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
                if (progress != null) {
                    return new FragmentOrdersBinding((FrameLayout) rootView, recycler, emptyView, progress);
                }
            }
        }
        // Example: if the recycler is found but emptyView is missing, id is still
        // ViewIds.emptyView, and getResourceName gives its full package:type/name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
