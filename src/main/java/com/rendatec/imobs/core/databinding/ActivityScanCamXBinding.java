/*
 * Binds the activity_scan_cam_x layout, a RelativeLayout root with an ImageView and a CameraX
 * PreviewView. inflate builds the tree, and bind checks both children in order, returning the
 * binding or throwing with the first missing ID. Nothing in this class configures the camera; it
 * only exposes the views.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;

import com.rendatec.imobs.core.R;

public final class ActivityScanCamXBinding implements ViewBinding {

    @NonNull
    public final ImageView ivFlash;

    @NonNull
    public final PreviewView previewView;

    @NonNull
    private final RelativeLayout rootView;

    private ActivityScanCamXBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivFlash, @NonNull PreviewView previewView) {
        this.rootView = rootView;
        this.ivFlash = ivFlash;
        this.previewView = previewView;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityScanCamXBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static ActivityScanCamXBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the layout root, not the parent, reaches bind. The parent, if
        // any, only provides layout parameters.
        View root = inflater.inflate(R.layout.activity_scan_cam_x, parent, false);
        // When attachToParent is true, parent must be non-null, or addView is called on null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityScanCamXBinding bind(@NonNull View rootView) {
        // id moves from ivFlash to previewView as checks pass. If ivFlash is missing, previewView
        // is never looked up, and only ivFlash is named in the error.
        int id = R.id.ivFlash;
        ImageView ivFlash = (ImageView) rootView.findViewById(id);
        if (ivFlash != null) {
            id = R.id.previewView;
            PreviewView previewView = (PreviewView) rootView.findViewById(id);
            if (previewView != null) {
                // The cast comes after both lookups, so a non-RelativeLayout root fails with
                // ClassCastException rather than the missing-view message.
                return new ActivityScanCamXBinding((RelativeLayout) rootView, ivFlash, previewView);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
