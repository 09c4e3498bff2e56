/*
 * Wraps an android.hardware.Camera in a SurfaceView and ties the camera's lifetime to the surface.
 * surfaceCreated opens and configures the camera through CreateCamera, surfaceChanged starts the
 * preview, and surfaceDestroyed stops and releases it, leaving mCamera null until the next
 * surfaceCreated. CreateCamera picks the front or default camera through openCamera and sets JPEG
 * output, sizes and flash mode before attaching the holder. SwitchCamera flips muserfrontcamera
 * and runs the same path again.
 */
package com.rendatec.imobs.core.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.data.ws.imobiClient;

import java.io.IOException;
import java.util.List;

public class Preview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    /**
     * Holds the open camera between surfaceCreated and surfaceDestroyed; it is null outside that
     * span.
     */
    public Camera mCamera;
    /**
     * Set when surfaceChanged starts the preview and cleared in surfaceDestroyed, so each new
     * surface starts its preview once.
     */
    private boolean isPreviewStarted = false;
    public boolean muserfrontcamera = false;
    protected Activity activity;
    /**
     * Minimum width and height that SetPictureSize looks for among the supported picture sizes.
     */
    private int mImageWidth;
    private int mImageHeight;

    Preview(Context context, int imageWidth, int imageHeight, int qualityload, int qualitypreview, boolean userfrontcamera) {
        super(context);

        activity = (Activity)context;
        mHolder = getHolder();
        mHolder.addCallback(this);
        // The push-buffer type is what camera preview needs on older Android versions.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        muserfrontcamera = userfrontcamera;
    }

    private void CreateCamera() {
        mCamera = openCamera();
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setJpegQuality(90);
            parameters.setPictureFormat(ImageFormat.JPEG);
            // On an emulator the driver's default picture and preview sizes are kept.
            if (imobiClient.misEmulator == false) {
                SetPictureSize(parameters);
                SetPreviewSize(parameters);
            }
            PackageManager pm = activity.getPackageManager();
            SystemInfo sInfo = SystemInfo.GetInstance(activity);
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            // Flash is considered if the device reports a flash feature or is one of the two
            // listed models, and only when the camera lists at least one flash mode.
            if ((pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)||
                    sInfo.getmModel().equals("iBall_Andi_3.5KKe_Winner") ||
                sInfo.getmModel().equals("P2S")) && supportedFlashModes != null &&
                supportedFlashModes.size() > 0) {
                // A list holding only "off" means there is no usable flash, and model GT-S7392 is
                // always left on its default mode.
                if (!((supportedFlashModes.size() == 1) && (supportedFlashModes.get(0).equals("off"))))
                {
                    if (!sInfo.getmModel().equals("GT-S7392"))
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
            }

            // setPreviewDisplay can throw IOException; it is caught below, leaving the camera open
            // but with no display attached.
            mCamera.setParameters(parameters);
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void SetPictureSize(Camera.Parameters parameters) {

        List<Size> pictureSizes = parameters.getSupportedPictureSizes();
        // Some devices list picture sizes in ascending order, others in descending order
        boolean isNewPictureAPI = pictureSizes.get(pictureSizes.size()-1).height >
                pictureSizes.get(0).height;
        if (isNewPictureAPI) {
            for (int i = 0; i < pictureSizes.size(); i++) {
                // Width may equal the target but height must exceed it: with target 1280x720, the
                // size 1280x720 is skipped and 1920x1080 is taken. If no size qualifies, the
                // picture size is left as it was.
                if (pictureSizes.get(i).width >= mImageWidth &&
                        pictureSizes.get(i).height > mImageHeight) {
                    parameters.setPictureSize(pictureSizes.get(i).width, pictureSizes.get(i).height);
                    break;
                }
            }
        }
        else {
            // Walking from the end of a descending list also finds the smallest size that
            // qualifies first.
            for (int i = pictureSizes.size()-1; i >= 0; i--) {
                if (pictureSizes.get(i).width >= mImageWidth &&
                        pictureSizes.get(i).height > mImageHeight) {
                    parameters.setPictureSize(pictureSizes.get(i).width, pictureSizes.get(i).height);
                    break;
                }
            }
        }
    }

    private void SetPreviewSize(Camera.Parameters parameters) {
        List<Size> previewSizes = parameters.getSupportedPreviewSizes();
        int prevWidth = previewSizes.get(0).width;
        int prevHeight = previewSizes.get(0).height;
        // Walk forward until the next size is smaller than the current one
        for (int i = 1; i < previewSizes.size(); i++) {
            if (prevWidth >= previewSizes.get(i).width && prevHeight > previewSizes.get(i).height) {
                break;
            }
            prevWidth = previewSizes.get(i).width;
            prevHeight = previewSizes.get(i).height;
        }
        parameters.setPreviewSize(prevWidth, prevHeight);
    }

    @SuppressLint("NewApi")
    private Camera openCamera(){
        Camera result =  null;
        // Each front-facing camera found in the scan is opened.
        if (muserfrontcamera){
            int cameraCount;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            cameraCount = Camera.getNumberOfCameras();
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo );
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        result =  Camera.open( camIdx );
                    } catch (RuntimeException e) {
                        result =  Camera.open();
                        muserfrontcamera = false;
                    }
                }
            }
        }
        if (result != null) return result;
        // Reached when the front camera was not requested or none was found.
        if (result == null) result =  Camera.open();
        return result;
    }

    public void StartPreview() {
        try {
            mCamera.startPreview();
        } catch(Exception ex) {}
    }

    public void StopPreview() {
        try {
            mCamera.stopPreview();
        } catch(Exception ex) {}
    }

    public void SwitchCamera() {
        // The old camera must be released before CreateCamera opens another one. CreateCamera also
        // attaches the holder again.
        mCamera.stopPreview();
        muserfrontcamera = !muserfrontcamera;
        mCamera.release();
        mCamera = null;
        CreateCamera();
        StartPreview();
    }

    public boolean isPortrait() {
        return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * The preview is started only on the first size change of each surface. Later changes leave it running.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        try {
            if (!isPreviewStarted) {
                mCamera.startPreview();
                isPreviewStarted = true;
            }
        }
        catch(Exception ex) {}
    }

    public void surfaceCreated(SurfaceHolder holder) {
        CreateCamera();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so the next surfaceChanged starts the preview even if stopping or
        // releasing throws.
        isPreviewStarted = false;
        try {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        catch(Exception ex) {}
    }
}
