/*
 * Stand-in for the fork of Google's "cameraview" sample library (com.google.android.cameraview,
 * not published), with the members CameraFinalActivity and ScannerCam2Activity call, including
 * the fork's SetDisplayOrientation and its Callback.Info / onZoomChanges. Built on the
 * android.hardware.Camera API. Pictures come as the camera's JPEG, unrotated: the callers rotate
 * them themselves.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;
    public static final int FLASH_AUTO = 3;

    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_TORCH,
            Camera.Parameters.FLASH_MODE_AUTO};

    /** Gets the camera's events. Every method does nothing unless overridden. */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }

        /** A line for the log: what the view did or why it could not. */
        public void Info(String title, String message) {
        }

        /** After a pinch: the zoom ratio now (1 = none) and the largest the camera allows. */
        public void onZoomChanges(float level, float max) {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private final SurfaceView surfaceView;
    private final ScaleGestureDetector scaleDetector;
    private Camera camera;
    private int cameraId;
    private boolean surfaceReady;
    private boolean capturing;
    private int facing = FACING_BACK;
    private int flash = FLASH_AUTO;
    private boolean autoFocus = true;
    private int displayOrientation;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (camera != null) {
                    camera.stopPreview();
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /** Opens the camera facing getFacing() and shows its preview once the surface exists. */
    public void start() {
        if (camera != null) {
            return;
        }
        cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == (facing == FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT
                    : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            info("no camera facing " + facing);
            return;
        }
        camera = Camera.open(cameraId);
        applyParameters();
        startPreview();
        info("camera " + cameraId + " opened");
        for (Callback c : callbacks) {
            c.onCameraOpened(this);
        }
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        camera = null;
        capturing = false;
        for (Callback c : callbacks) {
            c.onCameraClosed(this);
        }
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    /** The JPEG goes to onPictureTaken, then the preview goes on. Ignored while one is being taken. */
    public void takePicture() {
        if (camera == null || capturing) {
            return;
        }
        capturing = true;
        // handed on from the looper, so a callback that takes the next picture does not nest
        camera.takePicture(null, null, (data, cam) -> post(() -> {
            capturing = false;
            if (camera == null) {
                return;
            }
            startPreview();
            for (Callback c : callbacks) {
                c.onPictureTaken(this, data);
            }
        }));
    }

    public int getFacing() {
        return facing;
    }

    /** Reopens the camera on the other side when it is open. */
    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (camera != null) {
            stop();
            start();
        }
    }

    public int getFlash() {
        return flash;
    }

    public void setFlash(int flash) {
        this.flash = flash;
        applyParameters();
    }

    public boolean getAutoFocus() {
        return autoFocus;
    }

    /** On: the camera focuses continuously; off: fixed focus where the camera has it. */
    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        applyParameters();
    }

    /** Rotation of the screen in degrees (0, 90, 180, 270); the preview is turned to match it. */
    public void SetDisplayOrientation(int rotation) {
        displayOrientation = rotation;
        if (camera != null) {
            camera.setDisplayOrientation(previewRotation());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.setDisplayOrientation(previewRotation());
            camera.startPreview();
        } catch (Exception e) {
            info("preview failed: " + e.getMessage());
        }
    }

    /** As Camera.setDisplayOrientation documents: sensor angle against the screen's rotation. */
    private int previewRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + displayOrientation) % 360) % 360;
        }
        return (info.orientation - displayOrientation + 360) % 360;
    }

    private void applyParameters() {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        List<String> flashModes = p.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(FLASH_MODES[flash])) {
            p.setFlashMode(FLASH_MODES[flash]);
        }
        List<String> focusModes = p.getSupportedFocusModes();
        String focus = autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_FIXED;
        if (focusModes != null && focusModes.contains(focus)) {
            p.setFocusMode(focus);
        }
        camera.setParameters(p);
    }

    private void zoomBy(float factor) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        if (!p.isZoomSupported()) {
            return;
        }
        List<Integer> ratios = p.getZoomRatios();
        float wanted = ratios.get(p.getZoom()) * factor;
        int zoom = p.getZoom();
        while (zoom < p.getMaxZoom() && ratios.get(zoom + 1) <= wanted) {
            zoom++;
        }
        while (zoom > 0 && ratios.get(zoom) > wanted) {
            zoom--;
        }
        p.setZoom(zoom);
        camera.setParameters(p);
        for (Callback c : callbacks) {
            c.onZoomChanges(ratios.get(zoom) / 100f, ratios.get(p.getMaxZoom()) / 100f);
        }
    }

    private void info(String message) {
        for (Callback c : callbacks) {
            c.Info("CameraView", message);
        }
    }
}
