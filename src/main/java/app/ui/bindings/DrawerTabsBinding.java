/*
 * Wraps the drawerTabs layout, whose root is itself a DrawerLayout, in typed view references. bind
 * mixes two kinds of lookup. appBarLayout, frameTop, frameBottom, tabLayout and the mainToolbar id
 * are required and nested inside null checks. The remaining five lookups carry no check and are
 * stored as found. inflate builds the tree and hands its root to bind. A missing required view
 * ends in a NullPointerException naming its id, while an absent unchecked one just leaves its
 * field null.
 */
package app.ui.bindings;

import a6.LayoutIds;
import a6.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

/**
 * Typed references to the views of the drawerTabs layout, filled once in bind. The root is itself
 * the drawer, so getRoot() and drawer return the same object.
 */
public final class DrawerTabsBinding {
    private final DrawerLayout rootView;

    public final AppBarLayout appBarLayout;
    /**
     * These two may be null, because bind stores whatever the lookup returns for them; check
     * before use.
     */
    public final CoordinatorLayout coordinatorLayout;
    public final View contentView;

    public final DrawerLayout drawer;

    /**
     * frameTop and frameBottom are non-null after bind; frameMiddle, frameExtra and frameFooter
     * may be null.
     */
    public final FrameLayout frameTop;
    public final FrameLayout frameMiddle;
    public final FrameLayout frameExtra;
    public final FrameLayout frameBottom;
    public final FrameLayout frameFooter;

    public final TabLayout tabLayout;
    public final MaterialToolbar toolbar;

    private DrawerTabsBinding(
            DrawerLayout rootView,
            AppBarLayout appBarLayout, CoordinatorLayout coordinatorLayout,
            View contentView, DrawerLayout drawerLayout, FrameLayout frameTop,
            FrameLayout frameMiddle, FrameLayout frameBottom, FrameLayout frameExtra,
            TabLayout tabLayout, MaterialToolbar toolbar, FrameLayout frameFooter
    ) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.contentView = contentView;
        this.drawer = drawerLayout;
        this.frameTop = frameTop;
        this.frameMiddle = frameMiddle;
        this.frameBottom = frameBottom;
        this.frameExtra = frameExtra;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.frameFooter = frameFooter;
    }

    public DrawerLayout getRoot() {
        return rootView;
    }

    public static DrawerTabsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DrawerTabsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.drawerTabs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DrawerTabsBinding bind(View rootView) {
        int id;
        id = ViewIds.appBarLayout;
        AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
        if (appBarLayout != null) {
            // coordinatorLayout, contentView, frameMiddle, frameExtra and frameFooter are optional
            CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, ViewIds.coordinatorLayout);
            View contentView = ViewBindings.findChildViewById(rootView, ViewIds.contentView);
            // The cast runs right after appBarLayout is found and before the other required
            // lookups, so a root of another class fails with a ClassCastException even when every
            // view exists.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;

            id = ViewIds.frameTop;
            FrameLayout frameTop = ViewBindings.findChildViewById(rootView, id);
            if (frameTop != null) {
                // Unchecked lookups leave id untouched, so the error message only ever names a
                // required view. If frameMiddle is absent, binding simply continues with a null
                // field.
                FrameLayout frameMiddle = ViewBindings.findChildViewById(rootView, ViewIds.frameMiddle);
                id = ViewIds.frameBottom;
                FrameLayout frameBottom = ViewBindings.findChildViewById(rootView, id);
                if (frameBottom != null) {
                    FrameLayout frameExtra = ViewBindings.findChildViewById(rootView, ViewIds.frameExtra);
                    id = ViewIds.tabLayout;
                    TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
                    if (tabLayout != null) {
                        id = ViewIds.mainToolbar;
                        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                        if (toolbar != null) {
                            FrameLayout frameFooter = ViewBindings.findChildViewById(rootView, ViewIds.frameFooter);
                            return new DrawerTabsBinding(
                                    (DrawerLayout) rootView,
                                    appBarLayout, coordinatorLayout, contentView, drawerLayout, frameTop,
                                    frameMiddle, frameBottom, frameExtra, tabLayout, toolbar, frameFooter
                            );
                        }
                    }
                }
            }
        }
        // Reached only when a required lookup returned null; id still holds that lookup's constant
        // for getResourceName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
