/*
 * Binds the activity_scan layout, a LinearLayout root holding one FragmentContainerView. inflate
 * builds the tree, and bind confirms that the container exists, returning references to it and to
 * the root, or throws naming its ID.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityScanBinding implements ViewBinding {

    /**
     * Found under R.id.nav_host_fragment_container. bind fails if the layout lacks a view with
     * that ID.
     */
    @NonNull
    public final FragmentContainerView navHostFragmentContainer;

    @NonNull
    private final LinearLayout rootView;

    private ActivityScanBinding(@NonNull LinearLayout rootView, @NonNull FragmentContainerView navHostFragmentContainer) {
        this.rootView = rootView;
        this.navHostFragmentContainer = navHostFragmentContainer;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns the LinearLayout root rather than the
        // parent. A given parent only lends layout parameters.
        View root = inflater.inflate(R.layout.activity_scan, parent, false);
        // parent must be non-null here whenever attachToParent is true, or addView is called on
        // null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityScanBinding bind(@NonNull View rootView) {
        int id = R.id.nav_host_fragment_container;
        FragmentContainerView navHostFragmentContainer = (FragmentContainerView) rootView.findViewById(id);
        if (navHostFragmentContainer != null) {
            // The root must be a LinearLayout. Any other root type throws ClassCastException here,
            // after the container check has passed.
            return new ActivityScanBinding((LinearLayout) rootView, navHostFragmentContainer);
        }
        // Only the container lookup can fail, so the message always names
        // nav_host_fragment_container.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
