package com.rendatec.imobs.core.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * Surface for an android.hardware.Camera preview that the activity opens and releases itself
 * (ImobiCameraV2, ScannerActivity, Scanneractivityv2). It starts the preview once the surface
 * exists, passes each preview frame to the given callback, reports the preview's size as seen on
 * screen through OnPreviewSize, and zooms on a pinch, reporting through cameraZoomChanges.
 */
public class CameraPreviewV2 extends SurfaceView implements SurfaceHolder.Callback {

    public interface PreviewSizeInterface {
        void OnSize(int width, int height);
    }

    public interface CameraZoomChanges {
        /** Zoom step now and the camera's last step. */
        void onZoomChange(float zoom, float maxZoom);
    }

    public PreviewSizeInterface OnPreviewSize;
    public CameraZoomChanges cameraZoomChanges;

    private Camera mCamera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;
    private final ScaleGestureDetector scaleDetector;
    private boolean restore = false;
    private boolean surfaceReady = false;

    public CameraPreviewV2(Context context, Camera camera) {
        this(context, camera, null, null);
    }

    public CameraPreviewV2(Context context, Camera camera, Camera.PreviewCallback previewCallback,
                           Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        mCamera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        getHolder().addCallback(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor());
                return true;
            }
        });
    }

    /** While true (a captured picture is being shown again), a new surface starts no preview. */
    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    /** Shows camera's preview here, replacing the camera given before. */
    public void StartPreview(Camera camera) {
        mCamera = camera;
        restore = false;
        startPreview();
    }

    public void StopPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // the activity has already released this camera
            Log.d("CameraPreviewV2", "StopPreview " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (!restore) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (!restore) {
            StopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        StopPreview();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void startPreview() {
        if (mCamera == null || !surfaceReady) {
            return;
        }
        try {
            int rotation = displayRotation();
            mCamera.setPreviewDisplay(getHolder());
            mCamera.setDisplayOrientation(rotation);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            if (autoFocusCallback != null) {
                mCamera.autoFocus(autoFocusCallback);
            }
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            if (OnPreviewSize != null && size != null) {
                if (rotation % 180 == 0) {
                    OnPreviewSize.OnSize(size.width, size.height);
                } else {
                    OnPreviewSize.OnSize(size.height, size.width);
                }
            }
        } catch (Exception e) {
            Log.d("CameraPreviewV2", "startPreview " + e.getMessage());
        }
    }

    /** For the usual sensor, mounted at 90 degrees: upright on a screen turned by the display's rotation. */
    private int displayRotation() {
        int display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = display == Surface.ROTATION_90 ? 90 : display == Surface.ROTATION_180 ? 180
                : display == Surface.ROTATION_270 ? 270 : 0;
        return (90 - degrees + 360) % 360;
    }

    private void zoom(float factor) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters p = mCamera.getParameters();
        if (!p.isZoomSupported()) {
            return;
        }
        int step = Math.round(p.getZoom() * factor);
        if (step == p.getZoom()) {
            step += factor > 1 ? 1 : -1;
        }
        step = Math.max(0, Math.min(p.getMaxZoom(), step));
        p.setZoom(step);
        mCamera.setParameters(p);
        if (cameraZoomChanges != null) {
            cameraZoomChanges.onZoomChange(step, p.getMaxZoom());
        }
    }
}
