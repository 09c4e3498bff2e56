/*
 * Captures one photo with the legacy Camera API through a Preview view and returns it as a Bitmap.
 * Intent extras set the target width and height and ask for the front or back camera. A shutter
 * tap either autofocuses first or takes the picture at once. jpegCallback then decodes the JPEG,
 * mirrors it for the front camera, scales it to the target width and rotates it by the orientation
 * that the sensor callbacks track, and those callbacks also swap the icons. The result is shown
 * for review: Save stores it on IMobiApp and finishes with RESULT_OK, while Cancel or back returns
 * to the live preview.
 */
package com.rendatec.imobs.core.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rendatec.imobs.core.IMobiApp;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.utility;

public class ImobiCamera extends Activity implements SensorEventListener {
    private Preview preview;
    private ImageView buttonClick;
    public Handler mHandler;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    /**
     * Latest three values for each sensor kind; hasSensorData becomes true once one array receives
     * an update while the other already holds a nonzero component.
     */
    private float[] mGravs = new float[3];
    private float[] mGeoMags = new float[3];
    private Button btnsave;
    private Button btnCancel;
    boolean hasSensorData = false;
    /**
     * Device rotation in degrees, one of 0, 90, 180 or 270. It selects the icons and the rotation
     * applied to the captured image.
     */
    int orientation = 0;
    private ImageView imgPreview;
    private boolean isPreviewMode = false;
    /**
     * Static, so the last captured bitmap outlives this instance until Save hands it to IMobiApp.
     */
    private static Bitmap captuedImage;
    private FrameLayout frame;
    /**
     * Blocks repeated shutter taps. It is set on a tap and cleared by Save, Cancel, back in review
     * mode and autofocus failures, but a successful capture leaves it set.
     */
    private boolean isCapturingImage = false;
    private ImageView btnswitch;
    /**
     * Target output size in pixels; onCreate overwrites it from the width and height extras.
     */
    private int mImageWidth = 400;
    private int mImageHeight = 300;
    private boolean mUseFrontCamera = false;
    Animation rotateAnimation;

    @Override
    public void onBackPressed() {
        // In review mode, back discards the shot and resumes the live preview instead of closing.
        if (isPreviewMode) {
            isCapturingImage = false;
            HideImagePreview();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Utility.isExternalWindow = true;
        imgPreview = (ImageView) findViewById(R.id.imgPreview);
        frame = (FrameLayout) findViewById(R.id.preview);
        Intent intent = getIntent();
        // When the caller omits the extras, the defaults are 400 by 300.
        mImageWidth = intent.getIntExtra("width", 400);
        mImageHeight = intent.getIntExtra("height", 300);
        String camera = intent.getStringExtra("camera");
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        AnimationUtils.loadAnimation(this, R.anim.rotate_anticlockwise);
        // Any letter case of front, such as Front, asks for the front camera; the request is
        // dropped below when the device has no front camera.
        if (camera != null && camera.toLowerCase().equals("front")) {
            mUseFrontCamera = true;
        }
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // The display sizes pass through dpToPx, and 50 dp comes off the height before Preview
        // receives them, height first and width second.
        screenWidth = utility.dpToPx(screenWidth, this);
        screenHeight = utility.dpToPx(screenHeight, this);
        screenHeight -= utility.dpToPx(50, this); // subtract 50dp
        preview = new Preview(this, mImageWidth, mImageHeight, screenHeight, screenWidth, false);
        frame.addView(preview);
        // Runs after the preview is added and fixes the frame at 640 by 480, whatever screen size
        // was computed above.
        SetPreviewSize();
        btnsave = (Button) findViewById(R.id.btnSave);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        buttonClick = (ImageView) findViewById(R.id.imgbtnclick);

        buttonClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCapturingImage) {
                    isCapturingImage = true;

                    String model = SystemInfo.GetInstance(ImobiCamera.this).getmModel();
                    // For this one device model the picture is taken immediately without
                    // autofocus; on other models autofocus runs first and autoFocusCallback takes
                    // the picture.
                    if (model.equals("SM-G313H")) {
                        preview.mCamera.takePicture(shutterCallback, pictureCallback, jpegCallback);
                    } else {
                        preview.mCamera.autoFocus(autoFocusCallback);
                    }
                }
            }
        });

        btnswitch = (ImageView) findViewById(R.id.btnSwitch);
        // The switch button is wired only when a front camera exists and was asked for. Otherwise
        // the flag is forced false, so HideImagePreview never shows the button.
        if (IsFrontCameraAvailable() && mUseFrontCamera) {
            btnswitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnswitch.setAnimation(rotateAnimation);
                    preview.SwitchCamera();
                }
            });
        } else {
            mUseFrontCamera = false;
            btnswitch.setVisibility(View.GONE);
        }
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCapturingImage = false;
                preview.StopPreview();
                IMobiApp imApp = IMobiApp.GetInstance();
                Intent intent = new Intent();
                // Hands the static bitmap to the app object; the result intent carries no data, so
                // the caller reads the image from IMobiApp.
                imApp.setmCapturedImage(captuedImage);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCapturingImage = false;
                HideImagePreview();
            }
        });

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // mAccelerometer holds the orientation sensor and mMagnetometer holds the accelerometer;
        // onResume registers both of them.
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Enters live-preview mode, locks the screen to landscape and starts the camera preview.
        HideImagePreview();
    }

    private void SetPreviewSize() {
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        params.width = 640;
        params.height = 480;
        frame.setLayoutParams(params);
    }

    /**
     * Unregistering here pairs with the registration in onResume, so sensor updates stop while the
     * activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // unregister listener
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.isExternalWindow = true; //making it true
        // register this class as a listener for the orientation and
        // accelerometer sensors
        mSensorManager.registerListener(this, mAccelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mMagnetometer,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                System.arraycopy(event.values, 0, mGravs, 0, 3);
                // hasSensorData also needs a nonzero value in the other array, not only this
                // update.
                if (mGeoMags[0] != 0) {
                    hasSensorData = true;
                }
                // Roll (values[2]) is bucketed at ±45 degrees into 0/90/180/270; this branch also
                // updates the icons.
                if (event.values[2] > 45) {
                    orientation = 0;
                } else if (event.values[2] > -45 && event.values[2] < 45 && event.values[1] < 0) {
                    orientation = 90;
                } else if (event.values[2] < -45) {
                    orientation = 180;
                } else if (event.values[1] > 45) {
                    orientation = 270;
                }
                // Unlike the accelerometer branch, the icons are redrawn on every orientation
                // event, even when the bucket is unchanged.
                RotateIcons();
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, mGeoMags, 0, 3);
                if (mGravs[2] != 0)
                    hasSensorData = true;
                break;
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, mGravs, 0, 3);
                // Gravity along x above 5 gives 0, for example x ≈ 9.8. Near-zero x with positive
                // y, as when the phone is held upright, gives 90. x below -5 with y below 5 gives
                // 180, and near-zero x with negative y gives 270. Readings exactly at ±5, or y of
                // 0, keep the previous orientation.
                if (event.values[0] > 5) {
                    // The icons are redrawn only when the bucket changes.
                    if (orientation != 0) {
                        orientation = 0;
                        RotateIcons();
                    }
                } else if (event.values[0] > -5 && event.values[0] < 5 && event.values[1] > 0) {
                    if (orientation != 90) {
                        orientation = 90;
                        RotateIcons();
                    }
                } else if (event.values[1] < 5 && event.values[0] < -5) {

                    if (orientation != 180) {
                        orientation = 180;
                        RotateIcons();
                    }

                } else if (event.values[0] > -5 && event.values[0] < 5 && event.values[1] < 0) {
                    if (orientation != 270) {
                        orientation = 270;
                        RotateIcons();
                    }
                }
                break;
        }
        boolean rotationOK = hasSensorData;
    }

    private void RotateIcons() {
        // Any value other than these four leaves the icons as they are.
        if (orientation == 90) {
            btnswitch.setImageResource(R.drawable.rotate_camera90);
            buttonClick.setImageResource(R.drawable.camera90);
        } else if (orientation == 180) {
            btnswitch.setImageResource(R.drawable.rotate_camera180);
            buttonClick.setImageResource(R.drawable.camera180);
        } else if (orientation == 270) {
            btnswitch.setImageResource(R.drawable.rotate_camera270);
            buttonClick.setImageResource(R.drawable.camera270);
        } else if (orientation == 0) {
            btnswitch.setImageResource(R.drawable.rotate_camera0);
            buttonClick.setImageResource(R.drawable.camera0);
        }
    }

    /**
     * Decode plan for the JPEG: a power-of-two inSampleSize and the width ratio.
     */
    private static class IMGSize {
        int sampleSize;
        float scale;
    }

    /**
     * Halves width and height together, doubling sampleSize while the halved width stays at least
     * resizeWidth and the halved height at least Height / scale. For 1600 × 1200 with resizeWidth
     * 400: scale is 4 and the target height 300; 800 × 600 passes, 400 × 300 passes, 200 fails, so
     * sampleSize is 4. Width / resizeWidth is integer division, so 1000 / 400 gives scale 2, and a
     * resizeWidth of 0 throws ArithmeticException.
     */
    private IMGSize getRoughSize(int Width, int Height, int resizeWidth) {
        IMGSize size = new IMGSize();
        size.scale = Width / resizeWidth;
        size.sampleSize = 1;
        int srcWidth = Width;
        int srcHeight = Height;
        int targetHeight = (int) (Height / size.scale);
        while (true) {
            srcWidth = srcWidth / 2;
            if (srcWidth < resizeWidth) {
                break;
            }
            srcHeight = srcHeight / 2;
            if (srcHeight < targetHeight) {
                break;
            }
            size.sampleSize *= 2;
        }

        return size;
    }

    /**
     * Scales uniformly so the width becomes bitmapWidth and the height keeps the aspect ratio; a
     * 1000-wide image with bitmapWidth 400 gets scale 0.4. On an Exception (logged) or an Error
     * (not logged) it shows the error dialog and returns null.
     */
    private Bitmap getResizedBitmap(Bitmap image, int bitmapHeight, int bitmapWidth) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            float scaleWidth = ((float) bitmapWidth);
            float scale = scaleWidth / width;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scale, scale);

            // "RECREATE" THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
            return resizedBitmap;
        } catch (Exception ex) {
            Logger.Log(ex);
        } catch (Error err) {

        }
        ShowCameraError();
        return null;
    }

    /**
     * Mirrors the image, vertically when orientation is 270 and horizontally otherwise. It
     * recycles src, so callers must use only the returned bitmap.
     */
    private Bitmap flip(Bitmap src) {
        Matrix matrix = new Matrix();
        if (orientation == 270)
            matrix.preScale(1.0f, -1.0f);
        else
            matrix.preScale(-1.0f, 1.0f);

        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
        src.recycle();
        return dst;
    }

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };

    private void HideImagePreview() {
        btnsave.setVisibility(View.INVISIBLE);
        btnCancel.setVisibility(View.INVISIBLE);
        imgPreview.setVisibility(View.INVISIBLE);
        buttonClick.setVisibility(View.VISIBLE);
        // Shown only when the front-camera option survived the availability check in onCreate.
        if (mUseFrontCamera) {
            btnswitch.setVisibility(View.VISIBLE);
        }
        frame.setVisibility(View.VISIBLE);
        // The live preview is locked to landscape; the review screen switches back to SENSOR
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        preview.StartPreview();
        isPreviewMode = false;
    }

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
        }
    };

    /**
     * Runs after the autofocus started by the shutter tap. The focus result is ignored, and the
     * picture is taken only while isCapturingImage is still set. A failure clears the flag and
     * shows the error dialog, which finishes the activity.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            if (isCapturingImage) {
                try {
                    preview.mCamera.takePicture(shutterCallback, pictureCallback, jpegCallback);
                } catch (Exception ex) {
                    Logger.Log(ex);
                    isCapturingImage = false;
                    ShowCameraError();
                } catch (Error err) {
                    isCapturingImage = false;
                    ShowCameraError();
                }
            }
        }
    };

    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {

            try {

                // The camera's picture size, measured against the target width, sets the decode
                // sampling.
                int cameraWidth = camera.getParameters().getPictureSize().width;
                int cameraHeight = camera.getParameters().getPictureSize().height;
                buttonClick.setVisibility(View.INVISIBLE);


                IMGSize size = getRoughSize(cameraWidth, cameraHeight, mImageWidth);
                Matrix matrix = new Matrix();
                matrix.postScale(size.scale, size.scale);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding with the power-of-two sample size avoids holding the full-resolution
                // image; getResizedBitmap then sets the exact width.
                options.inSampleSize = size.sampleSize;
                Bitmap imagecaptured = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                if (preview.muserfrontcamera) {
                    imagecaptured = flip(imagecaptured);
                }
                Bitmap resizedImage = getResizedBitmap(imagecaptured, mImageHeight, mImageWidth);
                if (resizedImage != null) {
                    // For 90 and 270 the canvas swaps width and height, so a 400 × 300 image lands
                    // on a 300 × 400 bitmap; for 180 the size is kept. createBitmap with the
                    // rotation matrix yields the rotated bounds, which are drawn at the origin.
                    if (orientation != 0) {
                        int w = resizedImage.getWidth();
                        int h = resizedImage.getHeight();
                        int cx = w / 2;
                        int cy = h / 2;
                        Bitmap newImage = null;
                        if (orientation == 180) {
                            newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        } else {
                            newImage = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
                        }
                        Canvas canvas = new Canvas(newImage);

                        Matrix matrix2 = new Matrix();
                        matrix2.setRotate(orientation, cx, cy);
                        Bitmap imageRotated = Bitmap.createBitmap(resizedImage, 0, 0,
                                w, h, matrix2, true);
                        canvas.drawBitmap(imageRotated, 0, 0, null);
                        resizedImage.recycle();
                        imageRotated.recycle();
                        resizedImage = newImage;
                    }

                    // Replaces the static image and switches to the review screen; the capture
                    // flag stays set until Save, Cancel or back.
                    captuedImage = resizedImage;
                    imgPreview.setImageBitmap(resizedImage);
                    ShowImagePreview();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    // createBitmap can return its source unchanged, so the decoded bitmap is
                    // recycled only when it is not the one being displayed.
                    if (imagecaptured != resizedImage) {
                        imagecaptured.recycle();
                    }
                }
            } catch (Exception ex) {
                Logger.Log(ex);
                ex.printStackTrace();
                ShowCameraError();
            } catch (Error err) {
                ShowCameraError();
                err.printStackTrace();
            }
        }
    };

    /**
     * A non-cancelable dialog whose only button finishes the activity, so any capture failure ends
     * the camera screen.
     */
    private void ShowCameraError() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        alertDialog.setMessage("Cannot process your photo now, please try again!\nRe-launch app if getting this error continuously.").setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        android.app.AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Checks every camera and reports whether any of them faces front; with no cameras it returns
     * false.
     */
    private boolean IsFrontCameraAvailable() {
        boolean success = false;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Hides the live frame and shows the captured image with Save and Cancel. isPreviewMode makes
     * back return to the camera instead of leaving.
     */
    private void ShowImagePreview() {
        btnsave.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        imgPreview.setVisibility(View.VISIBLE);
        buttonClick.setVisibility(View.INVISIBLE);
        btnswitch.setVisibility(View.INVISIBLE);
        frame.setVisibility(View.GONE);
        isPreviewMode = true;
    }
}
