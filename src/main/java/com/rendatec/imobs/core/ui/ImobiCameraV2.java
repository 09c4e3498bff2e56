/*
 * Runs a full-screen photo capture screen on the legacy camera API and returns the chosen photo to
 * the calling activity. onCreate opens the camera once permission is granted and puts a
 * CameraPreviewV2 into the preview frame. A shutter tap sets isCapturingImage and starts
 * autofocus, and the autofocus callback takes the picture. mPicture then decodes and rotates the
 * JPEG by the last bucketed device orientation and slides the view switcher to the photo. Save may
 * first run the caller's onchange script through the shared WebCommandHandler, then
 * HandleImageSave releases the camera, returns the image and finishes; cancel or back goes back to
 * the live camera. The camera and the front-camera flag are static, so save, back, pause and
 * destroy release the camera and null the field so that a later open starts fresh.
 */
package com.rendatec.imobs.core.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.IMobiApp;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.StaticObjects;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.utility;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Camera capture screen built on the legacy {@link Camera} API.
 */
public class ImobiCameraV2 extends AppBase implements SensorEventListener, BottomSheetDialog.IBottomSheetCallback,
        WebCommandHandler.IOnCompleteHandler
{
    /**
     * Static, so an open camera outlives this activity instance; onCreate releases any leftover
     * one before opening its own, and the field is null between a release and the next
     * CreateCamera.
     */
    private static Camera mCamera;
    /**
     * Selects which camera openCamera tries, where true asks for the first front-facing one.
     * Static like mCamera, it is toggled by switchCamera and reset to false on save and on back,
     * so a new screen starts on the default camera.
     */
    private static boolean mISfrontCamera;
    private final Context mContext = this;
    private final int THRESHOLD=30;
    SensorEventListener sensorListener;
    OrientationEventListener orientationListener;
    SensorManager sensorManager;
    Sensor accelerometer,magnetometer;
    private CameraPreviewV2 mPreview;
    private Button btnsave, btnCancel, btnEdit;
    private ImageView imgPreview;
    private TextView txtZoom;
    /**
     * Raw JPEG bytes of the last shot, kept so onRetainCustomNonConfigurationInstance can hand
     * them to a recreated screen; Resume clears them.
     */
    private byte[] bytesArray;
    /**
     * The rotated bitmap that is saved, Base64-encoded or sent to the editor; onActivityResult
     * replaces it with the editor's result.
     */
    private Bitmap captuedImage;
    private FrameLayout frame;
    private ViewSwitcher mViewSwitcher;
    private ImageView btnswitch;
    /**
     * Rotation applied to the captured bitmap, picked in mPicture from deviceOrientation and the
     * front flag, and carried across recreation.
     */
    private int mRotate;
    /**
     * onchangeScript comes from the 'onchange' intent extra and may be null; oncompleteMessage is
     * set through SetOnCompleteMessage and returned in the result intent.
     */
    private String onchangeScript= "", oncompleteMessage = "";
    WebCommandHandler webCommandHandler3;
    int deviceOrientation = 0; // 0:port, 90:landShift, 180Upside, 270Reverse
    /**
     * Set when the shutter is tapped and left true while the captured photo is shown, so
     * onBackPressed also uses it as the preview-showing flag; Resume, HandleImageSave and a failed
     * takePicture clear it.
     */
    private boolean isCapturingImage;
    /**
     * Target width for the decode sample size; onCreate replaces it with the 'width' intent extra.
     */
    private int mImageWidth = 400;
    private ImageView btnClick;
    /**
     * Whether the switch-camera button is offered; set only when the intent asks for 'front' and
     * the device has a front camera, and cleared if opening the front camera throws.
     */
    private boolean mUseFrontCamera = false;
    private View vShutter;
    /**
     * These permissions are requested with code 10, which onRequestPermissionsResult matches.
     */
    private final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA};
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Main-thread handler used only for the zoom label's hide timer, so clearing all of its
     * callbacks cancels just that timer.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Flashes the vShutter overlay as a shutter effect: after a 100 ms delay it fades to 0.8 alpha
     * in 100 ms, then back to 0 in 200 ms, and it is hidden again when the set ends. Bringing it
     * to the front keeps it above the camera preview.
     */
    private void AnimateShutter()
    {
        vShutter.setVisibility(View.VISIBLE);
        vShutter.bringToFront();
        vShutter.setAlpha(0.0f);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(vShutter, "alpha", 0f, 0.8f);
        fadeIn.setDuration(100);
        fadeIn.setStartDelay(100);
        fadeIn.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(vShutter, "alpha", 0.8f, 0f);
        fadeOut.setDuration(200);
        fadeOut.setInterpolator(DECELERATE_INTERPOLATOR);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeIn, fadeOut);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                vShutter.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }
    /**
     * Latest accelerometer and magnetometer samples, plus the rotation matrix derived from them,
     * filled by the listener built in onResume.
     */
    private final float[] mAccelerometerReading = new float[3];
    private final float[] mMagnetometerReading = new float[3];
    private final float[] mRotationMatrix = new float[9];
    private final float[] mOrientationAngles = new float[3];

    /** Opens the camera and applies the capture parameters */
    private void CreateCamera() {
        mCamera = openCamera();
        Camera.Parameters cp = mCamera.getParameters();
        cp.setJpegQuality(100);
        cp.setPictureFormat(ImageFormat.JPEG);
        PackageManager pm = getPackageManager();
        SystemInfo systemInfo = SystemInfo.GetInstance(this);
        List<String> flashModes = cp.getSupportedFlashModes();
        // Flash goes to auto only when the device reports a flash feature or matches one of two
        // listed model strings, and the camera lists a flash mode other than a lone 'off', and the
        // model is not the one excluded; otherwise the camera default stays.
        if (((pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) || (systemInfo.getmModel().equals("iBall_Andi_3.5KKe_Winner")) || (systemInfo.getmModel().equals("P2S")) ) && ( flashModes != null && flashModes.size() > 0) &&
                !(flashModes.size() == 1 && flashModes.get(0).equals("off")) && !systemInfo.getmModel().equals("GT-S7392")) {
            // flash is usable on this device
            cp.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        }
        // The parameter changes take effect only once they are written back here.
        mCamera.setParameters(cp);
    }


    /**
     * Result of {@link #getRoughSize(int, int, int)}: decode sample size and scale for a target width.
     */
    private static class IMGSize {
        float scale;
        int sampleSize;
    }

    /**
     * Runs when takePicture delivers the JPEG. Portrait gives a turn of 90 for the back camera and
     * 270 for the front; 90 gives 180, 180 gives 270, and 270 gives 0, which leaves the bitmap
     * unrotated in SetImagePreview. After building the preview it waits 400 ms on the main thread,
     * then slides the view switcher over and hides the camera frame.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            switch (deviceOrientation) {
                case 0:
                    if (!mISfrontCamera) {
                        mRotate = 90;
                    } else {
                        mRotate = 270;
                    }
                    break;
                case 90:
                    mRotate = 180;
                    break;
                case 180:
                    mRotate = 270;
                    break;
                case 270:
                    mRotate = 0;
                    break;
            }
            SetImagePreview(data, mRotate, deviceOrientation, mISfrontCamera);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewSwitcher.setInAnimation(mContext, R.anim.slide_in_from_right);
                    mViewSwitcher.setOutAnimation(mContext, R.anim.slide_out_to_left);
                    mViewSwitcher.showNext();
                    ShowPreview();
                }
            }, 400);
        }
    };
    /**
     * Takes the picture only while the shutter tap is still pending. The focus result flag is
     * ignored, so the picture is taken even when focus fails. If takePicture throws, the flag is
     * cleared so the shutter button works again.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
    {
        @Override
        public void onAutoFocus(boolean b, Camera camera)
        {
            if (isCapturingImage)
            {
                try
                {
                    mCamera.takePicture(null, null, mPicture);
                    AnimateShutter();
                } catch (Exception e) {
                    e.printStackTrace();
                    isCapturingImage = false;
                } catch (Error e)
                {

                }
            }
        }
    };
    /*
     * Run the onchange script and save the image if it succeeds
     */
    private void ExecuteWebScript() {
        // Every '{this}' placeholder is stripped from the caller's script, and
        // ExecuteOnBeforeReturn() is appended. The before-return handler is installed before
        // ExecuteSingle so that it is in place when the script reports back, and the image is
        // saved only when the script reports success.
        String script = onchangeScript.replaceAll("\\{this\\}", "");
        script += "ExecuteOnBeforeReturn();";
        webCommandHandler3.BeforeExecutehandler = new WebCommandHandler.OnBeforeExecutehandler() {
            @Override
            public void OnBeforeReturn(boolean blnsuc, String result)
            {
                if (blnsuc)
                {
                    ImobiCameraV2.this.HandleImageSave();
                }
            }
        };
        webCommandHandler3.ExecuteSingle(script);
    }

    /**
     * Returns the captured bitmap as Base64 of a quality-100 JPEG, or an empty string when there
     * is none; Base64.DEFAULT inserts line breaks into the output.
     */
    private String GetBase64() {
        String image = "";
        if (captuedImage != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            captuedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            image = Base64.encodeToString(b, Base64.DEFAULT);
        }
        return image;
    }

    /*
     * Get the correct image scaling to fit screen
     */
    private float GetImageScale(int iWidth, int iHeight) {
        // Returns the smaller of the screen-to-image width and height ratios, so the scaled image
        // fits inside the screen. Example: a 1080x1920 screen and a 1920x1080 preview give 0.5625
        // and about 1.78, so 0.5625 is used and the frame becomes 1080x608.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        float hScale, wScale;
        wScale = width * 1.0f / iWidth;
        hScale = height * 1.0f / iHeight;

        if (wScale < hScale) return wScale;
        else return hScale;
    }

    /*
     * Handle back image and finish activity
     */
    private void HandleImageSave() {
        // The camera is released and the static front flag reset first, because both outlive this
        // activity. If the CAMERA_CAPTURE_MOD preference is '1', the bitmap is written to cache
        // and its path goes in the 'imagePath' extra. Any other value leaves the bitmap on the
        // IMobiApp singleton for the caller to read.
        mCamera.release();
        mCamera = null;
        isCapturingImage = false;
        mISfrontCamera = false;
        mPreview.StopPreview();
        Intent data = new Intent();
        data.putExtra("version", "1");
        data.putExtra("oncomplete", oncompleteMessage);
        String mode = utility.ReadPreferences("CAMERA_CAPTURE_MOD", this);
        if (mode.equals("1")) {
            data.putExtra("imagePath", FileManager.SaveFileToCache(this, captuedImage));
        } else {
            IMobiApp.GetInstance().setmCapturedImage(captuedImage);
        }
        setResult(Activity.RESULT_OK, data);
        ImobiCameraV2.this.finish();
    }

    /*
     * Hide image preview and show camera view
     */
    private void HidePreview() {
        // Shows the camera frame again and restarts the preview, which the legacy API stops after
        // takePicture; the switch button reappears only when front switching is enabled.
        frame.setVisibility(View.VISIBLE);
        mCamera.startPreview();
        if (mUseFrontCamera) {
            btnswitch.setVisibility(View.VISIBLE);
        }
    }

    private boolean IsFrontCameraAvailable()
    {
        // True when at least one camera reports facing front; the loop checks every camera instead
        // of stopping at the first match.
        boolean isAvilable = false;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++)
        {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                isAvilable = true;
            }
        }
        return isAvilable;
    }

    /*
     * Reload camera view on cancel
     */
    private void Resume(int animIn, int animOut) {
        // Goes back from the photo preview to the live camera. Clearing the flag lets a new tap
        // shoot, and clearing the kept bytes stops a configuration change from restoring the old
        // shot. It then restarts the preview and slides the switcher back with the given
        // animations.
        isCapturingImage = false;
        bytesArray = null;
        HidePreview();
        mViewSwitcher.setInAnimation(mContext, animIn);
        mViewSwitcher.setOutAnimation(mContext, animOut);
        mViewSwitcher.showPrevious();
    }

    /*
     * Set events for buttons
     */
    private void SetButtonAttribs() {
        btnsave = (Button) findViewById(R.id.btnSave);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor gets the current bitmap as a cache file; its result comes back in
                // onActivityResult under PHOTO_EDITOR_REQUEST.
                Intent edit = new Intent(ImobiCameraV2.this, PhotoEditActivity.class);
                edit.putExtra("imagePath", FileManager.SaveFileToCache(ImobiCameraV2.this, captuedImage));
                startActivityForResult(edit, ControlBuilder.PHOTO_EDITOR_REQUEST);
            }
        });


        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no onchange script (null or empty) the image is saved at once; otherwise
                // saving waits for the script to report success.
                if (onchangeScript != null && onchangeScript.length() > 0)
                    ExecuteWebScript();
                else
                    HandleImageSave();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Resume(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        });

        // When the preview reports its size, the frame is scaled by GetImageScale so it fits the
        // screen and keeps the preview's aspect ratio.
        mPreview.OnPreviewSize = new CameraPreviewV2.PreviewSizeInterface() {
            @Override
            public void OnSize(int p_width, int p_height)
            {
                float scale = GetImageScale(p_width, p_height);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frame.getLayoutParams();
                layoutParams.width = Math.round(p_width * scale);
                layoutParams.height = Math.round(p_height * scale);
                frame.setLayoutParams(layoutParams);
            }
        };

        mPreview.cameraZoomChanges = new CameraPreviewV2.CameraZoomChanges() {
            @Override
            public void onZoomChange(float zoom, float maxZoom)
            {
                // The label is the zoom fraction times 5, truncated: zoom 30 of max 60 gives
                // 0.5*100*0.05 = 2.5, shown as '2x'. Clearing pending callbacks first restarts the
                // 2-second hide timer on each change.
                String zoomText = String.valueOf((int) ((zoom / maxZoom) * 100 * 0.05));
                mainHandler.removeCallbacksAndMessages(null);
                txtZoom.setVisibility(View.VISIBLE);
                txtZoom.setText(TextUtils.concat(zoomText, "x"));
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txtZoom.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        };
    }

    /*
     * Compute a decode sample size that keeps the image at least the requested width
     */
    private IMGSize getRoughSize(int w, int h, int wTh) {
        // Halves width and height together until either would fall below its threshold, and
        // doubles the sample size for each full step, so the decoded bitmap stays at least wTh
        // wide. scale is the integer ratio w / wTh, and hTh holds the height to the same ratio.
        // Example: 4000x3000 with wTh 400 gives scale 10 and hTh 300; halving gives 2000x1500,
        // 1000x750 and 500x375, then 250 fails, so sampleSize is 8. wTh must not be 0, and a width
        // below wTh gives sampleSize 1.
        IMGSize res = new IMGSize();
        res.scale = w / wTh;
        res.sampleSize = 1;
        int hTh = (int) (h / res.scale);
        while (true) {
            w /= 2;
            if (w < wTh) break;
            h /= 2;
            if (h < hTh) break;
            res.sampleSize *= 2;
        }
        return res;
    }
    /*
     * set the image in imageview respect to its orientation
     */
    private void SetImagePreview(byte[] data, int rotate, int deviceOrien, boolean isFront) {
        // Reads the picture size from the current camera, so mCamera must be open when this runs.
        IMGSize sampleSizeAndScale =
                getRoughSize(mCamera.getParameters().getPictureSize().width, mCamera.getParameters().getPictureSize().height, mImageWidth);

        Matrix m = new Matrix();
        m.postScale(sampleSizeAndScale.scale, sampleSizeAndScale.scale);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSizeAndScale.sampleSize;

        // One decode feeds two bitmaps: captuedImage is turned by rotate, or left as decoded when
        // rotate is 0. The preview bitmap below uses its own table: 90 for orientations 90 and
        // 270, and 90 or 270 by camera for 0 and 180. Only the preview bitmap goes into
        // imgPreview.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);


        if (rotate > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            captuedImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            captuedImage = bitmap;
        }
        Matrix matrix = new Matrix();
        // this is to handle camera rotation issue
        switch (deviceOrien) {
            case 0:

                if (!isFront)
                    matrix.postRotate(90);
                else
                    matrix.postRotate(270);

                break;
            case 90:
                matrix.postRotate(90);
                break;
            case 180:
                if (!isFront)
                    matrix.postRotate(90);
                else
                    matrix.postRotate(270);

                break;
            case 270:
                matrix.postRotate(90);
                break;
        }

        Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bytesArray = data;
        imgPreview.setImageBitmap(newbitmap);
    }

    /*
     * Handle Orientation change
     */
    private void SetOrientationListener() {
        // Buckets the raw angle into 0, 90, 180 or 270 and stores it in deviceOrientation for the
        // next capture. 46–135 gives 90, 136–225 gives 180, 226–324 gives 270, and anything else,
        // including the unknown value -1, gives 0. lastDegree is a one-element array so the
        // anonymous listener can update it, and the shutter button is animated only when the
        // bucket changes.
        final int[] lastDegree = {0};
        orientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_UI) {

            @Override
            public void onOrientationChanged(int orientation) {

                Log.i("Orientation",  String.valueOf(orientation));

                if (orientation > 45 && orientation <= 135)
                    orientation = 90;
                else if (orientation > 135 && orientation <= 225)
                    orientation = 180;
                else if (orientation > 225 && orientation < 325)
                    orientation = 270;
                else
                    orientation = 0;
                deviceOrientation = orientation;

                if (orientation != lastDegree[0])
                {
                    lastDegree[0] = orientation;
                    if (btnClick != null)
                    {
                        // The rotation is posted to the main thread, and when it ends setRotation
                        // keeps the button at the new angle, because a view animation does not
                        // change the view's own properties.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                RotateAnimation animation = new RotateAnimation(btnClick.getRotation(), lastDegree[0], Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f);
                                animation.setDuration(500);
                                animation.setInterpolator(new LinearInterpolator());
                                animation.setAnimationListener(new Animation.AnimationListener()
                                {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        btnClick.setRotation(lastDegree[0]);
                                    }
                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                btnClick.startAnimation(animation);
                            }
                        });
                    }
                }
            }
        };
        // Without a usable orientation sensor the listener stays disabled and deviceOrientation
        // stays 0.
        if (orientationListener.canDetectOrientation())
            orientationListener.enable();

    }
    private void ShowPreview() {
        // Hides the camera frame so that the captured image view is what shows.
        frame.setVisibility(View.GONE);
    }

    private boolean allPermissionsGranted() {
        // True only when every permission in REQUIRED_PERMISSIONS is granted.
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public Bitmap getCaptuedImage()
    {
        return captuedImage;
    }
    private void switchCamera(View view) {
        // The current camera is stopped and released before openCamera opens the other one with
        // the toggled flag; the preview is then restarted on the new instance.
        mPreview.StopPreview();
        mCamera.release();
        mCamera = null;
        mISfrontCamera = !mISfrontCamera;
        if (allPermissionsGranted()) {
            CreateCamera();
        } else {
            ActivityCompat.requestPermissions(
                    this, REQUIRED_PERMISSIONS, 10);
        }
        mPreview.StartPreview(mCamera);
    }

    private static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

    @SuppressLint("NewApi")
    private Camera openCamera() {
        // With the front flag set, opens the first front-facing camera that opens without error; a
        // RuntimeException turns off front switching and the scan goes on. If nothing opened, or
        // the flag is off, Camera.open() is used, which opens the first back-facing camera.
        Camera c = null;
        if (mISfrontCamera) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && c == null)
                    try {
                        c = Camera.open(i);
                    } catch (RuntimeException e) {
                        mUseFrontCamera = false;
                    }
            }
            if (c != null) {
                return c;
            }
        }
        c = Camera.open();
        return c;
    }

    @Override
    public String GetCapturedImage() {
        return GetBase64();
    }

    @Override
    public void OnResult(boolean success) {
        // A true result saves the image and finishes the screen; any other result goes back to the
        // live camera.
        if (success) {
            HandleImageSave();
        }else{
            Resume(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    @Override
    public void SetOnCompleteMessage(String message) {
        this.oncompleteMessage = message;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The photo editor result replaces the captured image with the bitmap decoded from the
            // returned file path. An empty or missing path keeps the current image.
            if (requestCode == ControlBuilder.PHOTO_EDITOR_REQUEST) {
                String path = data.getStringExtra("imagePath");
                if (path != null && path.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    imgPreview.setImageBitmap(bitmap);
                    captuedImage = bitmap;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a capture is pending or its preview is shown, back returns to the live camera;
        // otherwise the camera is released and the static front flag reset before the screen
        // closes.
        if (isCapturingImage) {
            Resume(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        } else {
            isCapturingImage = false;
            mPreview.StopPreview();
            mCamera.release();
            mCamera = null;
            mISfrontCamera = false;
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /*
     * Create View and set basic listener
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getWindowManager().getDefaultDisplay().getRotation();

        Utility.isExternalWindow = true;
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Locked to portrait, so the photo rotation comes from the orientation listener rather
        // than from the display.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera_new);

        Window window = getWindow();
        // Full screen, screen kept on and brightness at maximum while the camera is shown.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = 1f;
        window.setAttributes(lp);

        imgPreview = (ImageView) findViewById(R.id.imgPreview);
        frame = (FrameLayout) findViewById(R.id.preview);
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.v_switcher);
        vShutter = findViewById(R.id.v_shutter);
        mViewSwitcher.showNext();
        // A camera left open by an earlier instance is released first, because the field is
        // static.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        // Without permission the camera stays null here; onRequestPermissionsResult opens it and
        // starts the preview after the grant.
        if (allPermissionsGranted())
        {
            CreateCamera();
        } else
        {
            ActivityCompat.requestPermissions(
                    this, REQUIRED_PERMISSIONS, 10);
        }
        mPreview = new CameraPreviewV2(getApplicationContext(), mCamera);

        SetButtonAttribs();
        frame.addView(mPreview);
        btnClick = (ImageView) findViewById(R.id.imgbtnclick);

        txtZoom = (TextView) findViewById(R.id.txtZoom);
        btnClick.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag blocks repeated taps until the capture finishes or is cancelled; the
                // picture itself is taken from the autofocus callback.
                if (!isCapturingImage)
                {
                    isCapturingImage = true;
                    mCamera.autoFocus(autoFocusCallback);
                }

            }
        });
        // The 'camera' extra only decides whether the switch button is offered; the first camera
        // opened above follows the static front flag.
        Intent i = getIntent();
        mImageWidth = i.getIntExtra("width", 400);
        onchangeScript = i.getStringExtra("onchange");
        String cam = i.getStringExtra("camera");
        boolean isAvilable = IsFrontCameraAvailable();
        if (cam != null)
        {
            cam = cam.toLowerCase();
            if (cam.equals("front")) {
                mUseFrontCamera = true;
            }
        }
        btnswitch = (ImageView ) findViewById(R.id.btnSwitch);
        if (isAvilable && mUseFrontCamera)
        {
            btnswitch.setOnClickListener(view -> switchCamera(view));
        } else
        {
            mUseFrontCamera = false;
            btnswitch.setVisibility(View.GONE);
        }

        SetOrientationListener();
        webCommandHandler3 = StaticObjects.INSTANCE.getWebCommandHandler();
    }

    /*
     * Handle destroy and clear resources
     */
    @Override
    protected void onDestroy() {
        // The preview callback is cleared before release so no frame is delivered after the camera
        // is gone.
        if (mCamera != null) {
            mPreview.StopPreview();
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        sensorManager.unregisterListener(sensorListener);
        orientationListener.disable();
        orientationListener = null;
        // This clears the shared web command handler that onCreate read from StaticObjects, unless
        // the screen is recreated and reads it again.
        if (!isChangingConfigurations())
            StaticObjects.INSTANCE.setWebCommandHandler(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The camera is released whenever the screen leaves the foreground, and onResume reopens
        // it because the field is then null.
        mPreview.StopPreview();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 10 is the request made in onCreate and switchCamera. A grant opens the camera and
        // starts the preview; a refusal shows a toast and closes the screen.
        if (requestCode == 10) {
            if (allPermissionsGranted()) {
                CreateCamera();
                mPreview.StartPreview(mCamera);
            } else {
                ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.CAMERA);
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                this.finish();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the array built by onRetainCustomNonConfigurationInstance: index 0 is the rotation
        // and index 1 the JPEG bytes, so both methods must keep that order. Non-empty bytes
        // rebuild the photo preview, hide the camera frame and mark the preview as restored.
        Object[] data = (Object[]) getLastCustomNonConfigurationInstance();
        if (data != null) {
            mRotate = (int) data[0];
            byte[] bytes = (byte[]) data[1];
            if (bytes != null && bytes.length > 0) {
                SetImagePreview(bytes, mRotate, deviceOrientation, mISfrontCamera);
                ShowPreview();
                mPreview.setRestore(true);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reopens the camera after onPause released it, as long as permission is held.
        if (mCamera == null && allPermissionsGranted()) {
            CreateCamera();
            mPreview.StartPreview(mCamera);
        }
        Utility.isExternalWindow = true;
        // Each event refreshes one of the two reading arrays, and getRotationMatrix builds a
        // matrix from the latest pair, returning false when the readings cannot give one. A fresh
        // listener is made on each resume and registered for both sensors at UI rate.
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] values = new float[3];
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                {
                    System.arraycopy(event.values, 0, mAccelerometerReading,
                            0, mAccelerometerReading.length);
                }
                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                {
                    System.arraycopy(event.values, 0, mMagnetometerReading,
                            0, mMagnetometerReading.length);
                }
                if (SensorManager.getRotationMatrix(mRotationMatrix, null, mAccelerometerReading, mMagnetometerReading))
                {
                    SensorManager.getOrientation(mRotationMatrix, values);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // not in use
            }
        };
        if (sensorManager != null)
        {
            boolean sensorStarted = sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
            sensorStarted = sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        // Registers this screen with the shared web command handler each time it comes to the
        // foreground.
        webCommandHandler3.SetScreenbase(this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        super.onRetainCustomNonConfigurationInstance();
        // bytesArray is null after Resume, so a screen recreated then shows the live camera
        // instead of an old shot.
        return new Object[]{mRotate, bytesArray};
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Sensor events go to the listener built in onResume, which is registered in place of this
        // activity.
        sensorEvent.sensor.getType();
    }
}
