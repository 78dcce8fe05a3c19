/*
 * Wraps the comments layout in one object of typed, final view references. inflate builds the view
 * tree, and bind walks it, looking up each child by id in a fixed order and passing the results to
 * the private constructor. One child is an included layout whose root is handed to
 * OrderActionsBinding.bind. That result is stored instead of the view, and only then do the outer
 * lookups go on. Every lookup sits inside the previous null check, so the first missing view stops
 * the chain and its id is named in the thrown NullPointerException.
 */
package app.ui.bindings;

import a6.LayoutIds;
import a6.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.jalberix.ordermanagement.ui.support.views.CommentView;

/**
 * Typed references for the comments layout. All 29 lookups in bind are required, including the
 * included layout, so every field is non-null once construction succeeds.
 */
public final class CommentsBinding {
    /**
     * Private root, exposed only through getRoot. Its ConstraintLayout type comes from the cast in
     * bind, which runs after every lookup has succeeded.
     */
    private final ConstraintLayout rootLayout;

    /**
     * titleText and subtitleText are the first two lookups in bind, so a layout missing either
     * fails before any other view, including the included layout, is examined.
     */
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView headerText;
    public final TextView dateText;
    public final TextView authorText;
    public final TextView countText;
    public final TextView statusText;

    public final AppBarLayout appBarLayout;

    public final AppCompatImageView avatarView;

    public final FrameLayout frameContainer;

    /**
     * The three lists are found under ViewIds.repliesList, ViewIds.commentList and
     * ViewIds.footerList. repliesList is looked up before the included layout is bound, and the
     * other two after it.
     */
    public final RecyclerView repliesList;
    public final RecyclerView commentList;
    public final RecyclerView footerList;

    /**
     * Holds the OrderActionsBinding object built from the included view, not the view itself; the
     * included layout's children are reached through it.
     */
    public final OrderActionsBinding includedLayout;

    /**
     * These six fields are typed as plain View, so any widget under their ids passes the lookup.
     * The more specific fields, such as commentView or scrollView, make bind throw a
     * ClassCastException if the layout puts another class under their id, because
     * findChildViewById is generic and the assignment carries the type check.
     */
    public final View dividerView;
    public final View dividerTop;
    public final View dividerMiddle;
    public final View dividerBottom;
    public final View separatorView;
    public final View spacerView;

    /**
     * CommentView is a custom view class; the layout must place that class, or a subclass, under
     * ViewIds.commentView for the assignment in bind to succeed.
     */
    public final CommentView commentView;

    /**
     * This is a second ConstraintLayout besides the root. findChildViewById searches only the
     * root's children and their descendants, so this is a different view from getRoot().
     */
    public final ConstraintLayout emptyStateLayout;

    public final ScrollView scrollView;

    public final ImageButton actionButton;

    /**
     * Filled from ViewIds.commentsToolbar rather than a toolbar id shared with other layouts.
     */
    public final Toolbar toolbar;

    /**
     * These four are the last lookups in bind. rejectReasonText is searched from the outer root
     * like the rest, so binding does not depend on it sitting inside rejectReasonLayout.
     */
    public final TextView addressTextView;
    public final TextView descriptionTextView;
    public final LinearLayout rejectReasonLayout;
    public final TextView rejectReasonText;

    /**
     * orderActions is stored in includedLayout. Many parameters share types: seven
     * TextView, six View, three RecyclerView and two ConstraintLayout. A misordered argument still
     * compiles and binds the wrong view, so bind's call must match this list exactly.
     */
    private CommentsBinding(
            ConstraintLayout rootLayout, TextView titleText, TextView subtitleText,
            AppBarLayout appBarLayout, AppCompatImageView avatarView, FrameLayout frameContainer,
            RecyclerView repliesList, OrderActionsBinding orderActions, View dividerView,
            CommentView commentView, TextView headerText, RecyclerView commentList,
            TextView dateText, TextView authorText, View dividerTop, View dividerMiddle,
            View dividerBottom, RecyclerView footerList, Toolbar toolbar, TextView countText,
            TextView statusText, View separatorView, ConstraintLayout emptyStateLayout,
            ScrollView scrollView, ImageButton actionButton, View spacerView,
            TextView addressTextView, TextView descriptionTextView,
            LinearLayout rejectReasonLayout, TextView rejectReasonText
    ) {
        // No null checks happen here; the guarantee that every field is non-null comes entirely
        // from bind, the only caller of this private constructor.
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.appBarLayout = appBarLayout;
        this.avatarView = avatarView;
        this.frameContainer = frameContainer;
        this.repliesList = repliesList;
        this.includedLayout = orderActions;
        this.dividerView = dividerView;
        this.commentView = commentView;
        this.headerText = headerText;
        this.commentList = commentList;
        this.dateText = dateText;
        this.authorText = authorText;
        this.dividerTop = dividerTop;
        this.dividerMiddle = dividerMiddle;
        this.dividerBottom = dividerBottom;
        this.footerList = footerList;
        this.toolbar = toolbar;
        this.countText = countText;
        this.statusText = statusText;
        this.separatorView = separatorView;
        this.emptyStateLayout = emptyStateLayout;
        this.scrollView = scrollView;
        this.actionButton = actionButton;
        this.spacerView = spacerView;
        this.addressTextView = addressTextView;
        this.descriptionTextView = descriptionTextView;
        this.rejectReasonLayout = rejectReasonLayout;
        this.rejectReasonText = rejectReasonText;
    }

    /**
     * Returns the same object that was passed to bind, so the binding and that view always refer
     * to one tree.
     */
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Passes a null parent and false, so the root gets no parent layout parameters and stays
     * detached for the caller to place.
     */
    public static CommentsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CommentsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached in every case; parent, when given, only supplies layout parameters,
        // and attaching is done by hand afterwards.
        View root = inflater.inflate(LayoutIds.comments, parent, false);
        // parent must be non-null when attachToParent is true, otherwise addView throws before
        // bind is reached.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind sees the same root whether it was attached or not, so attachment never changes
        // which views are found.
        return bind(root);
    }

    public static CommentsBinding bind(View rootView) {
        // id holds the constant of the lookup in progress. When a null result makes control fall
        // through every closing brace, that value reaches the error message. For example, if the
        // layout lacks dateText, the eleven lookups before it succeed, id is ViewIds.dateText, and
        // the exception names that resource.
        int id;
        id = ViewIds.titleText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = ViewIds.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText != null) {
                id = ViewIds.appBarLayout;
                AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
                if (appBarLayout != null) {
                    id = ViewIds.avatarView;
                    AppCompatImageView avatarView = ViewBindings.findChildViewById(rootView, id);
                    if (avatarView != null) {
                        id = ViewIds.frameContainer;
                        FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
                        if (frameContainer != null) {
                            id = ViewIds.repliesList;
                            RecyclerView repliesList = ViewBindings.findChildViewById(rootView, id);
                            if (repliesList != null) {
                                // The view found under ViewIds.includedLayout is not kept as a
                                // field; it only serves as the root that OrderActionsBinding.bind
                                // searches.
                                id = ViewIds.includedLayout;
                                View includedView = ViewBindings.findChildViewById(rootView, id);
                                if (includedView != null) {
                                    // OrderActionsBinding.bind runs before the remaining lookups. Any
                                    // exception it throws propagates directly from here, so this
                                    // method's own missing-view message is not reached and id is
                                    // not updated for views inside the include.
                                    OrderActionsBinding orderActions = OrderActionsBinding.bind(includedView);
                                    // Lookups resume against the outer root and search its whole
                                    // subtree, including the included layout. An id present both
                                    // in the outer layout and inside the include may therefore
                                    // resolve to the included copy.
                                    id = ViewIds.dividerView;
                                    View dividerView = ViewBindings.findChildViewById(rootView, id);
                                    if (dividerView != null) {
                                        id = ViewIds.commentView;
                                        CommentView commentView = ViewBindings.findChildViewById(rootView, id);
                                        if (commentView != null) {
                                            id = ViewIds.headerText;
                                            TextView headerText = ViewBindings.findChildViewById(rootView, id);
                                            if (headerText != null) {
                                                id = ViewIds.commentList;
                                                RecyclerView commentList = ViewBindings.findChildViewById(rootView, id);
                                                if (commentList != null) {
                                                    id = ViewIds.dateText;
                                                    TextView dateText = ViewBindings.findChildViewById(rootView, id);
                                                    if (dateText != null) {
                                                        id = ViewIds.authorText;
                                                        TextView authorText = ViewBindings.findChildViewById(rootView, id);
                                                        if (authorText != null) {
                                                            id = ViewIds.dividerTop;
                                                            View dividerTop = ViewBindings.findChildViewById(rootView, id);
                                                            if (dividerTop != null) {
                                                                id = ViewIds.dividerMiddle;
                                                                View dividerMiddle = ViewBindings.findChildViewById(rootView, id);
                                                                if (dividerMiddle != null) {
                                                                    id = ViewIds.dividerBottom;
                                                                    View dividerBottom = ViewBindings.findChildViewById(rootView, id);
                                                                    if (dividerBottom != null) {
                                                                        id = ViewIds.footerList;
                                                                        RecyclerView footerList = ViewBindings.findChildViewById(rootView, id);
                                                                        if (footerList != null) {
                                                                            id = ViewIds.commentsToolbar;
                                                                            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                                                            if (toolbar != null) {
                                                                                id = ViewIds.countText;
                                                                                TextView countText = ViewBindings.findChildViewById(rootView, id);
                                                                                if (countText != null) {
                                                                                    id = ViewIds.statusText;
                                                                                    TextView statusText = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (statusText != null) {
                                                                                        id = ViewIds.separatorView;
                                                                                        View separatorView = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (separatorView != null) {
                                                                                            id = ViewIds.emptyStateLayout;
                                                                                            ConstraintLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (emptyStateLayout != null) {
                                                                                                id = ViewIds.scrollView;
                                                                                                ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (scrollView != null) {
                                                                                                    // ViewIds.actionButton is also the id
                                                                                                    // AttachmentsListBinding uses for its attachButton.
                                                                                                    // Each binding searches only its own root, so the
                                                                                                    // two do not interfere.
                                                                                                    id = ViewIds.actionButton;
                                                                                                    ImageButton actionButton = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (actionButton != null) {
                                                                                                        id = ViewIds.spacerView;
                                                                                                        View spacerView = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (spacerView != null) {
                                                                                                            id = ViewIds.addressTextView;
                                                                                                            TextView addressTextView = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (addressTextView != null) {
                                                                                                                id = ViewIds.descriptionTextView;
                                                                                                                TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (descriptionTextView != null) {
                                                                                                                    id = ViewIds.rejectReasonLayout;
                                                                                                                    LinearLayout rejectReasonLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (rejectReasonLayout != null) {
                                                                                                                        id = ViewIds.rejectReasonText;
                                                                                                                        TextView rejectReasonText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (rejectReasonText != null) {
                                                                                                                            // The root is cast to ConstraintLayout only here,
                                                                                                                            // after every lookup has succeeded; a root of
                                                                                                                            // another class fails with a ClassCastException
                                                                                                                            // instead of the missing-view message.
                                                                                                                            return new CommentsBinding(
                                                                                                                                    (ConstraintLayout) rootView,
                                                                                                                                    titleText, subtitleText,
                                                                                                                                    appBarLayout, avatarView,
                                                                                                                                    frameContainer, repliesList,
                                                                                                                                    orderActions,
                                                                                                                                    dividerView, commentView,
                                                                                                                                    headerText, commentList,
                                                                                                                                    dateText, authorText, dividerTop,
                                                                                                                                    dividerMiddle, dividerBottom,
                                                                                                                                    footerList, toolbar, countText,
                                                                                                                                    statusText, separatorView,
                                                                                                                                    emptyStateLayout, scrollView,
                                                                                                                                    actionButton, spacerView,
                                                                                                                                    addressTextView, descriptionTextView,
                                                                                                                                    rejectReasonLayout, rejectReasonText
                                                                                                                            );
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after one of this method's own lookups returned null; getResourceName turns
        // the numeric id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
