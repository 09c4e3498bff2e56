/*
 * Binds the activity_photo_prev layout, whose only required child is imgPreview. inflate builds
 * the tree and passes its root to bind, which checks for that child and wraps it together with the
 * root RelativeLayout.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityPhotoPrevBinding implements ViewBinding {

    @NonNull
    public final ImageView imgPreview;

    /**
     * This refers to the same RelativeLayout as rootView, since bind passes the root for both
     * arguments.
     */
    @NonNull
    public final RelativeLayout rootlayout;

    @NonNull
    private final RelativeLayout rootView;

    private ActivityPhotoPrevBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgPreview, @NonNull RelativeLayout rootlayout) {
        this.rootView = rootView;
        this.imgPreview = imgPreview;
        this.rootlayout = rootlayout;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityPhotoPrevBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static ActivityPhotoPrevBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root. A non-null parent only
        // lends layout parameters. Attaching happens next if requested, and that step needs parent
        // to be non-null.
        View root = inflater.inflate(R.layout.activity_photo_prev, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPhotoPrevBinding bind(@NonNull View rootView) {
        int id = R.id.imgPreview;
        ImageView imgPreview = (ImageView) rootView.findViewById(id);
        if (imgPreview == null) {
            // Reports the absent view by resource name, one ending in id/imgPreview, through a
            // NullPointerException.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast runs only after imgPreview is found, so a root that is not a RelativeLayout
        // fails with ClassCastException rather than with the missing-view message.
        RelativeLayout relativeLayout = (RelativeLayout) rootView;
        return new ActivityPhotoPrevBinding(relativeLayout, imgPreview, relativeLayout);
    }
}
