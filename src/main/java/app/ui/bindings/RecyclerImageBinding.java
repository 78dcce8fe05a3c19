/*
 * Wraps the recyclerImage layout, rooted in a ConstraintLayout, in three typed view references.
 * inflate builds the tree and hands its root to bind. bind looks up imageView, recyclerView and
 * titleView in that order, each inside the previous null check. A missing view ends in a
 * NullPointerException naming its id.
 */
package app.ui.bindings;

import a6.LayoutIds;
import a6.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

public final class RecyclerImageBinding {
    private final ConstraintLayout rootLayout;

    public final RecyclerView recyclerView;
    public final ImageView imageView;
    public final TextView titleView;

    private RecyclerImageBinding(
            ConstraintLayout rootLayout, ImageView imageView, RecyclerView recyclerView,
            TextView titleView
    ) {
        this.rootLayout = rootLayout;
        this.imageView = imageView;
        this.recyclerView = recyclerView;
        this.titleView = titleView;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static RecyclerImageBinding inflate(LayoutInflater inflater) {
        // Passes a null parent and false, so the root stays detached and gets no parent layout
        // parameters.
        return inflate(inflater, null, false);
    }

    public static RecyclerImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.recyclerImage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * If recyclerView is missing, imageView has already been found, id holds ViewIds.recyclerView,
     * and the exception names that resource.
     */
    public static RecyclerImageBinding bind(View rootView) {
        int id;
        id = ViewIds.imageView;
        ImageView imageView = ViewBindings.findChildViewById(rootView, id);
        if (imageView != null) {
            id = ViewIds.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView != null) {
                id = ViewIds.titleView;
                TextView titleView = ViewBindings.findChildViewById(rootView, id);
                if (titleView != null) {
                    // The root is cast only after all three lookups succeed, so a root of another
                    // class fails with a ClassCastException rather than the missing-view message.
                    return new RecyclerImageBinding((ConstraintLayout) rootView, imageView, recyclerView, titleView);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
