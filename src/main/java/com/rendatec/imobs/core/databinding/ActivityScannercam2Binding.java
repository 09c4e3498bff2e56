/*
 * Binds the activity_scannercam2 layout, a RelativeLayout root holding an ImageView, a CameraView
 * and a ViewSwitcher. inflate builds the tree and hands the root to bind. bind checks btnFlash,
 * then camera, then v_switcher, and returns a binding that also exposes the root as rootlayout, or
 * throws naming the first missing ID.
 */
package com.rendatec.imobs.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.cameraview.CameraView;
import com.rendatec.imobs.core.R;

public final class ActivityScannercam2Binding implements ViewBinding {

    @NonNull
    public final ImageView btnFlash;

    @NonNull
    public final CameraView camera;

    /**
     * This is the same object as rootView, because bind passes the cast root for both arguments.
     */
    @NonNull
    public final RelativeLayout rootlayout;

    @NonNull
    private final RelativeLayout rootView;

    /**
     * Bound from R.id.v_switcher. The field name drops the underscore of the resource ID.
     */
    @NonNull
    public final ViewSwitcher vSwitcher;

    private ActivityScannercam2Binding(@NonNull RelativeLayout rootView, @NonNull ImageView btnFlash, @NonNull CameraView camera, @NonNull RelativeLayout rootlayout, @NonNull ViewSwitcher vSwitcher) {
        this.rootView = rootView;
        this.btnFlash = btnFlash;
        this.camera = camera;
        this.rootlayout = rootlayout;
        this.vSwitcher = vSwitcher;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityScannercam2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static ActivityScannercam2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout root for bind. A given parent only
        // supplies layout parameters.
        View root = inflater.inflate(R.layout.activity_scannercam2, parent, false);
        // When attachToParent is true, parent must be non-null, or addView is called on null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityScannercam2Binding bind(@NonNull View rootView) {
        // id follows the lookups btnFlash, camera, v_switcher. For example, if camera is missing,
        // id is R.id.camera, v_switcher is never looked up, and the message names camera.
        int id = R.id.btnFlash;
        ImageView btnFlash = (ImageView) rootView.findViewById(id);
        if (btnFlash != null) {
            id = R.id.camera;
            CameraView camera = (CameraView) rootView.findViewById(id);
            if (camera != null) {
                // This cast happens before the v_switcher lookup. A root that is not a
                // RelativeLayout therefore throws ClassCastException even when vSwitcher is also
                // missing, and that missing-view message is never reached.
                RelativeLayout relativeLayout = (RelativeLayout) rootView;
                id = R.id.v_switcher;
                ViewSwitcher vSwitcher = (ViewSwitcher) rootView.findViewById(id);
                if (vSwitcher != null) {
                    return new ActivityScannercam2Binding(relativeLayout, btnFlash, camera, relativeLayout, vSwitcher);
                }
            }
        }
        // Reached only when one of the three lookups returned null. The message carries that
        // view's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
