/*
 * Binds the activity_searchable layout, a LinearLayout root holding a ListView and a TextView.
 * inflate builds the tree, and bind checks list and then text, returning the binding or throwing
 * with the first missing ID.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivitySearchableBinding implements ViewBinding {

    /**
     * Looked up as R.id.list from this module's R class, not android.R.id.list, so the layout must
     * declare the module's own ID.
     */
    @NonNull
    public final ListView list;

    @NonNull
    private final LinearLayout rootView;

    /**
     * Likewise found by the module's R.id.text, not android.R.id.text.
     */
    @NonNull
    public final TextView text;

    private ActivitySearchableBinding(@NonNull LinearLayout rootView, @NonNull ListView list, @NonNull TextView text) {
        this.rootView = rootView;
        this.list = list;
        this.text = text;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivitySearchableBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static ActivitySearchableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the LinearLayout root, not the parent, reaches bind. The parent
        // only provides layout parameters.
        View root = inflater.inflate(R.layout.activity_searchable, parent, false);
        // parent must be non-null when attachToParent is true, or addView is called on null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySearchableBinding bind(@NonNull View rootView) {
        // If list is missing, text is never looked up, and id still names list for the error.
        int id = R.id.list;
        ListView list = (ListView) rootView.findViewById(id);
        if (list != null) {
            id = R.id.text;
            TextView text = (TextView) rootView.findViewById(id);
            if (text != null) {
                // The cast comes after both children are found, so a root of another type fails
                // with ClassCastException.
                return new ActivitySearchableBinding((LinearLayout) rootView, list, text);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
