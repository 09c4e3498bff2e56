/*
 * Runs a full-screen photo capture screen: a CameraView preview with flash, lens and zoom
 * controls, and after a shot a ViewSwitcher flips to a preview page where the picture can be
 * rotated, edited in PhotoEditActivity, discarded or saved. A capture goes from the camera
 * callback into HandleImage, which subsamples and rotates the JPEG into orgimageBitmap. Rotate and
 * edit replace that bitmap, and HandleImageSave hands it back through the activity result or the
 * app singleton before finishing. When an onchange script was passed, saving first runs it through
 * the shared WebCommandHandler and saves only if its before-execute callback reports success. The
 * activity is locked to portrait, so an OrientationEventListener tracks the physical tilt that
 * decides the rotations, and the camera starts in onResume once CAMERA permission is held.
 */
package com.rendatec.imobs.core.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.MatrixKt;

import com.google.android.cameraview.CameraView;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.IMobiApp;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.StaticObjects;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.utility;

import java.io.ByteArrayOutputStream;

public class CameraFinalActivity extends AppBase implements BottomSheetDialog.IBottomSheetCallback, WebCommandHandler.IOnCompleteHandler {
    CameraView cameraView;
    /**
     * Only the camera permission is checked and requested, under request code 10.
     */
    private final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };
    private ViewSwitcher mViewSwitcher;
    private ImageView imgPreview;
    private Bitmap orgimageBitmap;
    /**
     * Preview rotation in degrees. It starts at 0 in HandleImage and each rotate animation adds 90
     * modulo 360, so it stays at 0, 90, 180 or 270.
     */
    private int imageRotation = 0;
    private int mImageHeight = 640;
    /**
     * Target width for subsampling a capture, overwritten in onCreate from the "width" extra. The
     * height field is likewise read from the "height" extra.
     */
    private int mImageWidth = 480;
    private Button btnSave;
    private Button btnCancel;
    private Button btnRotate;
    private Button btnEdit;
    /**
     * Script from the "onchange" extra. getStringExtra can leave it null, which onSaveClick checks
     * before running it.
     */
    private String onchangeScript = "";
    WebCommandHandler webCommandHandler2;
    private String oncompleteMessage = "";


    private ImageView btnFlash;
    private ImageView btnSwitch;

    Handler handler = new Handler(Looper.getMainLooper());

    private TextView txtZoomLevel;

    private OrientationEventListener orientationEventListener;

    @Override
    public String GetCapturedImage() {
        // Returns the current bitmap as Base64 JPEG text, or an empty string when nothing has been
        // captured yet.
        return GetBase64();
    }


    /**
     * Animates the preview through a quarter turn over 300 ms while resizing the view so the
     * turned image fills its width. For example, with a 480x640 drawable, a view 1080 wide and
     * imageRotation 0, the scale moves from 2.25 to 1.6875 and the height from the current view
     * height to 810.
     */
    private void AnimateImageHeight() {
        final float bitmapWidth = imgPreview.getDrawable().getIntrinsicWidth();
        final float bitmapHeight = imgPreview.getDrawable().getIntrinsicHeight();
        final float viewWidth = imgPreview.getMeasuredWidth();
        final float viewHeight = imgPreview.getMeasuredHeight();
        // The animation runs from the current angle to 90 degrees beyond it, despite the start/end
        // names. The final angle is stored back in onAnimationEnd.
        final int endRotattion = imageRotation % 360;
        final int startRotation = endRotattion + 90;
        final float startHeight;
        final float endHeight;
        final float startScale;
        final float endScale;

        switch (endRotattion % 360) {
            case 0:
            case 180:
                startScale = viewWidth / bitmapWidth;
                endScale = viewWidth / bitmapHeight;
                startHeight = viewHeight;
                endHeight = (int) (bitmapWidth * endScale);
                break;
            case 90:
            case 270:
                startScale = viewWidth / bitmapHeight;
                endScale = viewWidth / bitmapWidth;
                startHeight = viewHeight;
                endHeight = (int) (bitmapHeight * endScale);
                break;
            default:
                // Unreachable in practice, because imageRotation only ever holds multiples of 90
                // below 360.
                throw new UnsupportedOperationException("rotation can 0, 90, 180 or 270. ${rotation} is unsupported");
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull final Animator animator) {
                // Rotate is disabled while the animation runs, so a second tap cannot start from a
                // stale imageRotation.
                btnRotate.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(@NonNull final Animator animator) {
                imageRotation = startRotation % 360;
                btnRotate.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(@NonNull final Animator animator) {
            }

            @Override
            public void onAnimationRepeat(@NonNull final Animator animator) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull final ValueAnimator animator) {
                final float ratio = (float) animator.getAnimatedValue();
                // Linear blend of height, scale and angle by the eased ratio, which runs from 0 to
                // 1.
                final int height = (int) (startHeight * (1 - ratio) + endHeight * ratio);
                final float scale = startScale * (1 - ratio) + endScale * ratio;
                final float rotation = endRotattion * (1 - ratio) + startRotation * ratio;

                imgPreview.getLayoutParams().height = height;

                // Rotates and scales about the bitmap centre, then shifts by half the size
                // difference so the bitmap centre sits on the view centre.
                final Matrix matrix = MatrixKt.rotationMatrix(rotation, bitmapWidth / 2f, bitmapHeight / 2);
                matrix.postScale(scale, scale, bitmapWidth / 2, bitmapHeight / 2);
                matrix.postTranslate(-(bitmapWidth - imgPreview.getMeasuredWidth()) / 2, -(bitmapHeight - imgPreview.getMeasuredHeight()) / 2);
                imgPreview.setImageMatrix(matrix);
                imgPreview.requestLayout();
            }
        });
        animator.start();
    }

    private void ExecuteWebScript() {
        // Removes every "{this}" placeholder and appends a call to ExecuteOnBeforeReturn(). The
        // before-execute hook then decides in onBeforeExecute whether to save.
        String Script = this.onchangeScript.replaceAll("\\{this\\}", "") + "ExecuteOnBeforeReturn();";

        webCommandHandler2.BeforeExecutehandler = this::onBeforeExecute;
        webCommandHandler2.ExecuteSingle(Script);
    }

    private String GetBase64() {

        String base64 = "";
        if (this.orgimageBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps full JPEG quality. Base64.DEFAULT also inserts line breaks into
            // the output.
            this.orgimageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArrayImage = baos.toByteArray();
            base64 = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

        }
        return base64;

    }

    /**
     * The first decode only supplies the full dimensions for getRoughSize. The second decode uses
     * the power-of-two sample size, so orgimageBitmap is roughly the target width rather than full
     * resolution.
     */
    private void HandleImage(byte[] data) {

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        IMGSize size = this.getRoughSize(bitmap.getWidth(), bitmap.getHeight(), this.mImageWidth);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = size.sampleSize;
        this.orgimageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Logger.Info("BitmapSize", this.orgimageBitmap.getWidth() + ":" + this.orgimageBitmap.getHeight());

        Matrix m = new Matrix();
        int rotationNeeo = this.cameraView.getFacing() != CameraView.FACING_FRONT ? 90 : 270;

        // Freezes the tilt at shutter time. HandleImageSave later applies this same angle again.
        this.capturedRotation = this.deviceOrientation;

        // The back camera always gets 90 degrees. The front camera gets 270 when upright or upside
        // down and 90 when held sideways. Any value other than the four listed angles falls to
        // default and is not rotated.
        switch (this.capturedRotation) {
            case 0: {
                rotationNeeo = this.cameraView.getFacing() != CameraView.FACING_FRONT ? 90 : 270;
                break;
            }
            case 90: {
                // landscape
                rotationNeeo = this.cameraView.getFacing() != CameraView.FACING_FRONT ? 90 : 90;
                break;
            }
            case 270: {
                // landscape
                rotationNeeo = this.cameraView.getFacing() != CameraView.FACING_FRONT ? 90 : 90;
                break;
            }
            case 180: {
                // portrait reverse
                rotationNeeo = this.cameraView.getFacing() != CameraView.FACING_FRONT ? 90 : 270;
                break;
            }
            default:
                rotationNeeo = 0;
        }

        m.postRotate(rotationNeeo);
        Bitmap rotated = Bitmap.createBitmap(orgimageBitmap, 0, 0, orgimageBitmap.getWidth(), orgimageBitmap.getHeight(), m, true);
        // Resets the rotate state and clears any matrix left by an earlier rotate animation, so
        // the new shot starts upright at angle 0.
        imageRotation = 0;
        imgPreview.setImageMatrix(new Matrix());
        imgPreview.setImageBitmap(rotated);

        mViewSwitcher.setInAnimation(getBaseContext(), R.anim.slide_in_from_left);
        mViewSwitcher.setOutAnimation(getBaseContext(), R.anim.slide_out_to_right);
        // Slides from the camera page to the preview page.
        mViewSwitcher.showNext();
        // Applies the same turn to the stored bitmap so it matches what the preview shows.
        if (rotationNeeo > 0) {
            m = new Matrix();
            m.postRotate(rotationNeeo);
            orgimageBitmap = Bitmap.createBitmap(orgimageBitmap, 0, 0, orgimageBitmap.getWidth(), orgimageBitmap.getHeight(), m, true);
        }
    }

    private void HandleImageRotation() {
        // rotate 90
        Matrix m = new Matrix();
        m.postRotate(90);
        // Turns the stored bitmap a quarter clockwise in step with the preview animation that
        // follows. Filtering is off, unlike the other rotations.
        this.orgimageBitmap = Bitmap.createBitmap(this.orgimageBitmap, 0, 0, this.orgimageBitmap.getWidth(), this.orgimageBitmap.getHeight(), m, false);

    }

    int deviceOrientation;
    int capturedRotation;

    /**
     * Applies capturedRotation, then returns the bitmap in one of two ways. If the
     * "CAMERA_CAPTURE_MOD" preference is "1", it writes a cache file and passes its path as the
     * "imagePath" extra; otherwise it stores the bitmap on the IMobiApp instance. The camera is
     * stopped before finish.
     */
    private void HandleImageSave() {

        int rotationNeeo = this.capturedRotation;
        Matrix m = new Matrix();
        m.postRotate(rotationNeeo);

        this.orgimageBitmap = Bitmap.createBitmap(orgimageBitmap, 0, 0, orgimageBitmap.getWidth(), orgimageBitmap.getHeight(), m, true);

        final Intent data = new Intent();
        // Every result carries "version" 2 and the oncomplete message set through
        // SetOnCompleteMessage.
        data.putExtra("version", "2");
        data.putExtra("oncomplete", this.oncompleteMessage);
        setResult(RESULT_OK, data);
        if (utility.ReadPreferences("CAMERA_CAPTURE_MOD", this).equals("1")) {
            data.putExtra("imagePath", FileManager.SaveFileToCache(this, this.getOrgimageBitmap()));
        } else {
            IMobiApp.GetInstance().setmCapturedImage(this.getOrgimageBitmap());
        }

        if (this.cameraView != null) {
            this.cameraView.stop();

        }

        finish();

    }

    public Bitmap getOrgimageBitmap() {
        return this.orgimageBitmap;

    }

    /**
     * Sets the new drawable as the slide-in animation starts, so the new icon is what slides into
     * place.
     */
    public  void ImageViewAnimatedChange(Context c, final ImageView v, final Drawable new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.slide_in_left);
        anim_out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation) {
                v.setImageDrawable(new_image);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {}
        });
        v.startAnimation(anim_out);
    }

    private void onBeforeExecute(boolean exitcode, String message) {
        // Saves only when the script's pre-execute step reports success. Otherwise the preview
        // page stays open.
        if (exitcode) {

            HandleImageSave();
        }
    }

    private void onCameraSwitchClick(View view) {
        this.handleCameraLens();

    }

    private void onFlashClick(View view) {
        this.handleFlash();

    }

    /**
     * Returns from the preview to the live camera page without saving. The captured bitmap stays
     * in orgimageBitmap until the next capture replaces it.
     */
    private void onCancelClick(View view) {


        mViewSwitcher.setInAnimation(getBaseContext(), R.anim.slide_in_from_right);
        mViewSwitcher.setOutAnimation(getBaseContext(), R.anim.slide_out_to_left);
        mViewSwitcher.showPrevious();
    }

    private void onSaveClick(View view) {
        // With no script the picture is saved at once; with a script, the save waits for the
        // script's callback.
        if (this.onchangeScript != null && this.onchangeScript.length() > 0) {
            this.ExecuteWebScript();
        } else {

            HandleImageSave();

        }


    }

    private void onEditClick(View view) {
        Intent edit = new Intent(this, PhotoEditActivity.class);
        // The editor receives the current bitmap as a cache file. Its result comes back in
        // onActivityResult under PHOTO_EDITOR_REQUEST.
        edit.putExtra("imagePath", FileManager.SaveFileToCache(this, this.orgimageBitmap));
        startActivityForResult(edit, ControlBuilder.PHOTO_EDITOR_REQUEST);
    }

    private boolean allPermissionsGranted() {
        // Returns false if any listed permission is missing.
        boolean result = true;
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the configuration's orientation constant in the same field the tilt listener
        // writes angles to. Whichever wrote last is used at capture.
        deviceOrientation = newConfig.orientation;


    }


    /**
     * Maps Surface rotation constants to degrees for the back camera; FRONT_ORIENTATIONS below
     * does the same for the front camera.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {

        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    private static final SparseIntArray FRONT_ORIENTATIONS = new SparseIntArray();

    static {

        FRONT_ORIENTATIONS.append(Surface.ROTATION_0, 270);
        FRONT_ORIENTATIONS.append(Surface.ROTATION_90, 90);
        FRONT_ORIENTATIONS.append(Surface.ROTATION_180, 270);
        FRONT_ORIENTATIONS.append(Surface.ROTATION_270, 90);
    }

    /**
     * Buckets a sensor angle into 0, 90, 180 or 270. Angles above 45 up to 135 give 90, up to 225
     * give 180, and below 325 give 270. For example, 300 gives 270, while 330, 20 and -1 (unknown)
     * all give 0.
     */
    private int getOrientation(int rotation) {
        int degrees = 0;
        if (rotation < 325 && rotation > 45) {
            if (rotation > 45 && rotation <= 135) {
                degrees = 90;
            }

            if (rotation > 135 && rotation <= 225) {
                degrees = 180;
            }

            if (rotation > 225 && rotation < 325) {
                degrees = 270;
            }
        }

        return degrees;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_final);
        Utility.isExternalWindow = true;
        // Portrait is locked, so tilt comes from the orientation listener rather than from layout
        // changes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.cameraView = findViewById(R.id.camera);
        this.imgPreview = findViewById(R.id.imgPreview);
        this.mViewSwitcher = findViewById(R.id.v_switcher);


        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.preview_root);
        mViewSwitcher.setOnClickListener(view -> {

        });


        this.btnSwitch = (ImageView) findViewById(R.id.btnSwitch);
        btnSwitch.setOnClickListener(this::onCameraSwitchClick);

        this.btnRotate = (Button) findViewById(R.id.btn_rotate);
        this.btnFlash = (ImageView) findViewById(R.id.btnFlash);
        btnFlash.setOnClickListener(this::onFlashClick);

        cameraView.addCallback(this.cameraCallback);

        this.btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this::onCancelClick);
        this.btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this::onSaveClick);
        this.btnEdit = findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this::onEditClick);

        btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HandleImageRotation();
                AnimateImageHeight();
            }
        });

        this.txtZoomLevel = findViewById(R.id.txtZoom);

        // Starts tilt tracking right away. The listener is disabled in onDestroy.
        updateDeviceOrientation();

        Intent in = getIntent();
        mImageWidth = in.getIntExtra("width", 480);
        mImageHeight = in.getIntExtra("height", 640);
        onchangeScript = in.getStringExtra("onchange");
        String camera = in.getStringExtra("camera");

        // The lens-switch button is shown only when the "camera" extra is "front", in any letter
        // case.
        if (null != camera && camera.toLowerCase().equals("front")) {
            btnSwitch.setVisibility(View.VISIBLE);
        } else {
            btnSwitch.setVisibility(View.GONE);
        }

        // Uses the handler held by the StaticObjects singleton. onDestroy clears it unless the
        // activity is only being recreated.
        webCommandHandler2 = StaticObjects.INSTANCE.getWebCommandHandler();

    }


    private static class IMGSize {
        float scale;
        int sampleSize;
    }

    // Picks the largest power-of-two sample size that keeps the decoded image at least the target size.
    private IMGSize getRoughSize(int width, int height, int targetWidth) {
        IMGSize size = new IMGSize();
        // Integer division. For a 4000x3000 capture and target 480, scale is 8 and targetHeight is
        // 375, and halving gives a sample size of 8 at 500x375. When the width is below the
        // target, scale is 0, and the float division makes targetHeight Integer.MAX_VALUE.
        size.scale = width / targetWidth;
        size.sampleSize = 1;
        int targetHeight = (int) (height / size.scale);
        while (true) {
            if (width / 2 < targetWidth) {
                break;
            }
            if (height / 2 < targetHeight) {
                break;
            }
            width /= 2;
            height /= 2;
            size.sampleSize *= 2;

        }
        return size;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.cameraView != null) {
            this.cameraView.stop();

        }
        // The shared handler survives a configuration change, so the recreated activity can pick
        // it up again.
        if (!isChangingConfigurations())
            StaticObjects.INSTANCE.setWebCommandHandler(null);
        if (this.orientationEventListener != null) {
            this.orientationEventListener.disable();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while in the background. onResume starts it again.
        cameraView.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Code 10 matches the request made in onResume.
        if (requestCode == 10) {


            if (allPermissionsGranted()) {
                this.cameraView.start();
            } else {
                // tell them about required permissions and close
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();

                // Closes the screen when the camera permission is refused.
                finish();
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        Utility.isExternalWindow = true;
        try {

            // Starts the camera if permission is held. Otherwise it asks, and the camera is then
            // started in onRequestPermissionsResult.
            if (allPermissionsGranted()) {
                this.cameraView.start();
            } else {
                ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 10);
            }

        } catch (RuntimeException rex) {
            // A runtime error from starting the camera is shown as a toast instead of crashing the
            // activity.
            Toast.makeText(this, rex.getMessage(), Toast.LENGTH_SHORT).show();
            rex.printStackTrace();


        }

        if (this.webCommandHandler2 != null) {

            // Points the shared handler at this activity again on every resume.
            this.webCommandHandler2.SetScreenbase(this);

        }
    }

    CameraView.Callback cameraCallback = new CameraView.Callback() {

        @Override
        public void Info(String screenName, String message) {
            Logger.Info(screenName, message);
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            super.onCameraClosed(cameraView);
        }

        @Override
        public void onCameraOpened(CameraView cameraView) {
            super.onCameraOpened(cameraView);
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            super.onPictureTaken(cameraView, data);
            // Turns the JPEG bytes into the stored bitmap and switches to the preview page.
            HandleImage(data);
            // After a capture with FLASH_TORCH, the flash mode advances one step, to FLASH_AUTO.
            if (cameraView.getFlash() == CameraView.FLASH_TORCH) {
                handleFlash();
            }
        }

        @Override
        public void onZoomChanges(float level, float max) {
            super.onZoomChanges(level, max);

            // Rounds to whole steps. For example, 2.6 shows as "3x".
            String levelAsString = String.valueOf(Math.round(level));

            txtZoomLevel.setText(TextUtils.concat(levelAsString, "x"));
            txtZoomLevel.setVisibility(View.VISIBLE);
            // Cancels the pending hide, so the label disappears 2 seconds after the last zoom
            // change. This clears every pending message on this handler.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    txtZoomLevel.setVisibility(View.GONE);
                }
            }, 2000);
        }
    };

    public void takePicture(View view) {
        // Locks on the activity, the same lock handleCameraLens takes, so a capture and a lens
        // switch do not overlap.
        synchronized (this) {
            cameraView.takePicture();
        }

    }

    private void handleCameraLens() {
        synchronized (this) {
            // Toggles between back and front facing, and turns autofocus back on if it was off.
            if (cameraView.getFacing() == CameraView.FACING_BACK) {
                cameraView.setFacing(CameraView.FACING_FRONT);
            } else {
                cameraView.setFacing(CameraView.FACING_BACK);
            }

            if (cameraView.getAutoFocus() == false) {
                cameraView.setAutoFocus(true);
            }

        }
    }

    private void handleFlash() {
        // Cycles the flash mode AUTO to ON to OFF to TORCH and back to AUTO, swapping the button
        // icon to match.
        if (cameraView.getFlash() == CameraView.FLASH_AUTO) {
            cameraView.setFlash(CameraView.FLASH_ON);
            ImageViewAnimatedChange(this, btnFlash, getResources().getDrawable(R.drawable.ic_flash_on));

        } else if (cameraView.getFlash() == CameraView.FLASH_ON) {
            cameraView.setFlash(CameraView.FLASH_OFF);
            ImageViewAnimatedChange(this, btnFlash, getResources().getDrawable(R.drawable.ic_flash_off));
        } else if (cameraView.getFlash() == CameraView.FLASH_OFF) {
            cameraView.setFlash(CameraView.FLASH_TORCH);
            ImageViewAnimatedChange(this, btnFlash, getResources().getDrawable(R.drawable.ic_flash_always));
        } else {
            cameraView.setFlash(CameraView.FLASH_AUTO);
            ImageViewAnimatedChange(this, btnFlash, getResources().getDrawable(R.drawable.ic_flash_auto));

        }
    }


    private void updateDeviceOrientation() {
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                int rotation = getOrientation(orientation);
                // Feeds both the capture rotation and the camera's display orientation from the
                // bucketed angle.
                deviceOrientation = rotation;
                cameraView.SetDisplayOrientation(rotation);
            }
        };

        orientationEventListener.enable();
    }

    @Override
    public void OnResult(boolean ok) {
        if (ok) {
            HandleImageSave();
        } else {
            mViewSwitcher.showPrevious();

        }

    }

    @Override
    public void SetOnCompleteMessage(String messageText) {
        this.oncompleteMessage = messageText;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ControlBuilder.PHOTO_EDITOR_REQUEST) {

                // The editor returns the edited image as a file path in "imagePath". An empty or
                // absent path leaves the current bitmap unchanged.
                String path = data.getStringExtra("imagePath");
                Log.d("TEST_S", "File Path : " + path);

                if (path != null && path.length() > 0) {
                    // Replaces the stored bitmap with the edited file, so a later save or Base64
                    // read uses the edited image.
                    this.orgimageBitmap = BitmapFactory.decodeFile(path);
                    imgPreview.setImageBitmap(orgimageBitmap);


                }

            }
        }
    }

}
