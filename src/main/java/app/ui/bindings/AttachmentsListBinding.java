/*
 * Wraps the attachmentsList layout in one object of typed, final view references. inflate builds
 * the view tree and passes its root to bind, which looks up ten required children by id in a fixed
 * order and hands them to the private constructor. Each lookup is nested inside the previous null
 * check. The first lookup that returns null ends the chain, and the id assigned last is turned
 * into its resource name and thrown inside a NullPointerException. On success every public field
 * is non-null and stays tied to the tree it was built from.
 */
package app.ui.bindings;

import a6.LayoutIds;
import a6.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.jalberix.ordermanagement.ui.support.views.AttachView;

public final class AttachmentsListBinding {
    private final CoordinatorLayout rootLayout;

    public final AttachView attachView;

    public final ListView messageList;
    public final EditText messageInput;
    /**
     * cameraButton is filled from the ViewIds.backButton lookup and attachButton from the
     * ViewIds.actionButton lookup, so search by those ids when changing the layout.
     */
    public final ImageButton cameraButton, sendButton, attachButton;


    public final LinearLayout inputLayout;

    public final CardView cardView;

    public final SwipeRefreshLayout refreshLayout;

    public final Toolbar toolbar;

    private AttachmentsListBinding(
            CoordinatorLayout rootLayout, ImageButton backButton, ImageButton sendButton,
            AttachView attachView, Toolbar toolbar, LinearLayout inputLayout,
            EditText messageInput, ListView messageList, CardView cardView,
            SwipeRefreshLayout refreshLayout, ImageButton attachButton
    ) {
        this.rootLayout = rootLayout;
        this.attachView = attachView;
        this.messageList = messageList;
        this.messageInput = messageInput;
        this.cameraButton = backButton;
        this.sendButton = sendButton;
        this.inputLayout = inputLayout;
        this.cardView = cardView;
        this.refreshLayout = refreshLayout;
        this.toolbar = toolbar;
        this.attachButton = attachButton;
    }

    public CoordinatorLayout getRoot() {
        return rootLayout;
    }

    public static AttachmentsListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is always inflated unattached, so parent only supplies layout parameters for
        // it. Attaching is done by hand below, and bind then sees the same root either way.
        View root = inflater.inflate(LayoutIds.attachmentsList, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, otherwise this call throws
            // before any view is bound.
            parent.addView(root);
        }
        return bind(root);
    }

    public static AttachmentsListBinding bind(View rootView) {
        // id is set before every lookup so that, once a null result drops control out of the
        // nesting, it still names the view that was missing. If the toolbar is absent, for
        // example, id holds ViewIds.attachmentsToolbar when the message is built.
        int id;
        id = ViewIds.backButton;
        ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton != null) {
            id = ViewIds.sendButton;
            ImageButton sendButton = ViewBindings.findChildViewById(rootView, id);
            if (sendButton != null) {
                id = ViewIds.attachView;
                AttachView attachView = ViewBindings.findChildViewById(rootView, id);
                if (attachView != null) {
                    id = ViewIds.attachmentsToolbar;
                    Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                    if (toolbar != null) {
                        id = ViewIds.inputLayout;
                        LinearLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
                        if (inputLayout != null) {
                            id = ViewIds.messageInput;
                            EditText messageInput = ViewBindings.findChildViewById(rootView, id);
                            if (messageInput != null) {
                                id = ViewIds.messageList;
                                ListView messageList = ViewBindings.findChildViewById(rootView, id);
                                if (messageList != null) {
                                    id = ViewIds.cardView;
                                    CardView cardView = ViewBindings.findChildViewById(rootView, id);
                                    if (cardView != null) {
                                        id = ViewIds.refreshLayout;
                                        SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
                                        if (refreshLayout != null) {
                                            id = ViewIds.actionButton;
                                            ImageButton attachButton = ViewBindings.findChildViewById(rootView, id);
                                            if (attachButton != null) {
                                                // The root is cast only after all ten lookups
                                                // succeed, so a root that is not a CoordinatorLayout
                                                // fails here with a ClassCastException rather than
                                                // with the missing-view message.
                                                return new AttachmentsListBinding(
                                                        (CoordinatorLayout) rootView, backButton,
                                                        sendButton, attachView, toolbar,
                                                        inputLayout, messageInput, messageList,
                                                        cardView, refreshLayout, attachButton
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
        // Reached only when one lookup returned null; getResourceName converts the numeric id into
        // its readable resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
