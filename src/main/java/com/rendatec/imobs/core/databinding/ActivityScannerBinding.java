/*
 * Binds the activity_scanner layout, a RelativeLayout root with an AppCompatImageView and a
 * FrameLayout. inflate creates the tree, and bind checks the two children in that order, returning
 * the binding or throwing with the first missing ID.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityScannerBinding implements ViewBinding {

    /**
     * Bound from R.id.btn_flash_modes. The field name drops the underscores of the resource ID.
     */
    @NonNull
    public final AppCompatImageView btnFlashModes;

    /**
     * A plain FrameLayout. bind only checks that it exists and places nothing inside it, so
     * anything shown there must be added by the caller.
     */
    @NonNull
    public final FrameLayout cameraPreview;

    @NonNull
    private final RelativeLayout rootView;

    private ActivityScannerBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView btnFlashModes, @NonNull FrameLayout cameraPreview) {
        this.rootView = rootView;
        this.btnFlashModes = btnFlashModes;
        this.cameraPreview = cameraPreview;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the layout root, not the parent, is what bind receives. The
        // parent only lends layout parameters.
        View root = inflater.inflate(R.layout.activity_scanner, parent, false);
        // parent must be non-null when attachToParent is true, or addView is called on null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityScannerBinding bind(@NonNull View rootView) {
        // id is reassigned before the second lookup. If btn_flash_modes is missing, cameraPreview
        // is never looked up, and the error names btn_flash_modes.
        int id = R.id.btn_flash_modes;
        AppCompatImageView btnFlashModes = (AppCompatImageView) rootView.findViewById(id);
        if (btnFlashModes != null) {
            id = R.id.cameraPreview;
            FrameLayout cameraPreview = (FrameLayout) rootView.findViewById(id);
            if (cameraPreview != null) {
                // The cast runs after both children are found, so a non-RelativeLayout root fails
                // with ClassCastException.
                return new ActivityScannerBinding((RelativeLayout) rootView, btnFlashModes, cameraPreview);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
