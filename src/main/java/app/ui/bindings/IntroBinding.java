/*
 * Wraps the intro layout, rooted in a FrameLayout, in typed view references. inflate builds the
 * tree and passes the root to bind, which runs eleven required lookups in a fixed order, each
 * inside the previous null check, and forwards the results to the private constructor. A missing
 * view stops the chain, and its id is named in a thrown NullPointerException. Otherwise every
 * field is non-null and final.
 */
package app.ui.bindings;

import a6.LayoutIds;
import a6.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.jalberix.intro.IntroView;
import com.jalberix.ordermanagement.ui.support.views.CircularProgressView;

public final class IntroBinding {
    private final FrameLayout rootFrame;

    public final LinearLayout contentLayout;

    public final TextView titleText;
    public final TextView footerText;
    /**
     * The three EditText fields are filled from lookups whose ids differ from the field names:
     * password from ViewIds.passwordInput, addressEditText from ViewIds.confirmInput and
     * phoneNumber from ViewIds.emailInput.
     */
    public final EditText password;
    public final EditText addressEditText;
    public final EditText phoneNumber;
    public final Button submitButton;

    public final FrameLayout formContainer;

    public final IntroView introView;

    public final FrameLayout introContainer;

    /**
     * CircularProgressView and IntroView are custom classes, and bind's assignments check the
     * runtime class. The layout must hold those classes, or subclasses, under their ids, or bind
     * throws a ClassCastException.
     */
    public final CircularProgressView progressView;

    private IntroBinding(
            FrameLayout rootFrame, LinearLayout contentLayout, EditText emailInput,
            TextView titleText, FrameLayout introContainer, IntroView introView,
            FrameLayout formContainer, EditText passwordInput, EditText confirmInput,
            CircularProgressView progressView, Button submitButton, TextView footerText
            ) {
        this.rootFrame = rootFrame;

        this.contentLayout = contentLayout;
        this.phoneNumber = emailInput;
        this.titleText = titleText;
        this.introView = introView;
        this.formContainer = formContainer;
        this.password = passwordInput;
        this.introContainer = introContainer;
        this.addressEditText = confirmInput;
        this.progressView = progressView;
        this.footerText = footerText;
        this.submitButton = submitButton;
    }

    public FrameLayout getRoot() {
        return rootFrame;
    }

    /**
     * Uses a null parent and false, leaving the root detached and without parent layout
     * parameters.
     */
    public static IntroBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static IntroBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; parent only supplies layout parameters, and it must be non-null
        // when attachToParent is true for the addView below.
        View root = inflater.inflate(LayoutIds.intro, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static IntroBinding bind(View rootView) {
        // id tracks the lookup in progress. If only footerText is missing, the first ten lookups
        // succeed and the exception names ViewIds.footerText.
        int id;
        id = ViewIds.contentLayout;
        LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
        if (contentLayout != null) {
            id = ViewIds.emailInput;
            EditText emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput != null) {
                // titleText comes from ViewIds.introTitleText, not from a title id shared with
                // other layouts.
                id = ViewIds.introTitleText;
                TextView titleText = ViewBindings.findChildViewById(rootView, id);
                if (titleText != null) {
                    id = ViewIds.introContainer;
                    FrameLayout introContainer = ViewBindings.findChildViewById(rootView, id);
                    if (introContainer != null) {
                        id = ViewIds.introView;
                        IntroView introView = ViewBindings.findChildViewById(rootView, id);
                        if (introView != null) {
                            id = ViewIds.formContainer;
                            FrameLayout formContainer = ViewBindings.findChildViewById(rootView, id);
                            if (formContainer != null) {
                                id = ViewIds.passwordInput;
                                EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
                                if (passwordInput != null) {
                                    id = ViewIds.confirmInput;
                                    EditText confirmInput = ViewBindings.findChildViewById(rootView, id);
                                    if (confirmInput != null) {
                                        id = ViewIds.progressView;
                                        CircularProgressView progressView = ViewBindings.findChildViewById(rootView, id);
                                        if (progressView != null) {
                                            id = ViewIds.submitButton;
                                            Button submitButton = ViewBindings.findChildViewById(rootView, id);
                                            if (submitButton != null) {
                                                id = ViewIds.footerText;
                                                TextView footerText = ViewBindings.findChildViewById(rootView, id);
                                                if (footerText != null) {
                                                    // The FrameLayout cast happens only here, after all
                                                    // eleven lookups; a root of another class gives a
                                                    // ClassCastException rather than the missing-view
                                                    // message.
                                                    return new IntroBinding(
                                                            (FrameLayout) rootView, contentLayout, emailInput, titleText, introContainer, introView,
                                                            formContainer, passwordInput, confirmInput, progressView, submitButton, footerText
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
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
