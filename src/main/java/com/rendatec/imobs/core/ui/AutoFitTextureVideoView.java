package com.rendatec.imobs.core.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The preview surface of the Camera2 video screens (activity_camera2video layouts); it sizes
 * itself as AutoFitTextureView does.
 */
public class AutoFitTextureVideoView extends AutoFitTextureView {

    public AutoFitTextureVideoView(Context context) {
        super(context);
    }

    public AutoFitTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
