/*
 * Reads barcodes from repeated still pictures taken by a CameraView and returns the first one
 * whose format was requested in the "format" intent extra. onResume starts the camera and posts a
 * first takePicture after 1000 ms. cameraCallback.onPictureTaken then passes the bytes to
 * onPreviewFrame, which decodes them, starts ML Kit scanning and asks for another picture, so
 * capture repeats until a match or an error. The shared `processing` flag lets only one scan run
 * at a time. On a match the activity vibrates, releases the camera, stores the value on the
 * IMobiApp singleton and finishes with RESULT_OK.
 */
package com.rendatec.imobs.core.scanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.cameraview.CameraView;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.IMobiApp;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.Utility;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScannerCam2Activity extends AppBase {

    /**
     * Checked by allPermissionsGranted and requested with request code 10, which
     * onRequestPermissionsResult matches.
     */
    private final String[] REQUIRED_PERMISSIONS = { Manifest.permission.CAMERA };

    static {
        // Runs once when the class is loaded; if the native library cannot be found, an
        // UnsatisfiedLinkError is thrown before any instance exists.
        System.loadLibrary("iconv");
    }

    CameraView camera;
    /**
     * True while one decoded picture is with ML Kit; the success, failure and cancel listeners or
     * the catch in onPreviewFrame clear it, and pictures arriving meanwhile are skipped.
     */
    boolean processing = false;
    /**
     * ML Kit format constants built in onCreate; onSuccess drops any barcode whose format is
     * missing here.
     */
    List<Integer> formats;

    BarcodeScanner barcodeScanner;
    private ViewSwitcher mViewSwitcher;
    private ImageView btnFlash;

    /**
     * Parses a comma-separated, case-insensitive list without trimming, so " EAN13" with a leading
     * space is dropped. Example: "qrcode,ean13,foo" gives [QR_CODE, DATA_MATRIX, EAN_13], with
     * "foo" ignored. An empty string gives an empty list, which accepts no barcode; a null string
     * throws NullPointerException at length().
     */
    private List<Integer> GetFormats(String formatstring) {
        List<Integer> formatlist = new ArrayList<Integer>();

        if (formatstring.length() > 0) {
            String[] splitted = formatstring.split(",");
            for (int i = 0; i < splitted.length; i++) {
                Integer format;
                if (splitted[i].toUpperCase().equals("QRCODE")) {
                    // QR code requests also accept Data Matrix codes
                    formatlist.add(Barcode.FORMAT_QR_CODE);
                    format = Barcode.FORMAT_DATA_MATRIX;
                } else if (splitted[i].toUpperCase().equals("CODE128")) {
                    format = Barcode.FORMAT_CODE_128;
                } else if (splitted[i].toUpperCase().equals("CODE39")) {
                    format = Barcode.FORMAT_CODE_39;
                } else if (splitted[i].toUpperCase().equals("CODE93")) {
                    format = Barcode.FORMAT_CODE_93;
                } else if (splitted[i].toUpperCase().equals("CODABAR")) {
                    format = Barcode.FORMAT_CODABAR;
                } else if (splitted[i].toUpperCase().equals("DATAMATRIX")) {
                    format = Barcode.FORMAT_DATA_MATRIX;
                }
                else if (splitted[i].toUpperCase().equals("EAN13")) {
                    format = Barcode.FORMAT_EAN_13;
                }
                else if (splitted[i].toUpperCase().equals("EAN8")) {
                    format = Barcode.FORMAT_EAN_8;
                }
                else if (splitted[i].toUpperCase().equals("ITF")) {
                    format = Barcode.FORMAT_ITF;
                }
                else if (splitted[i].toUpperCase().equals("UPCA")) {
                    format = Barcode.FORMAT_UPC_A;
                }
                else if (splitted[i].toUpperCase().equals("UPCE")) {
                    format = Barcode.FORMAT_UPC_E;
                }
                else if (splitted[i].toUpperCase().equals("PDF417")) {
                    format = Barcode.FORMAT_PDF417;
                }
                else if (splitted[i].toUpperCase().equals("AZTEC")) {
                    format = Barcode.FORMAT_AZTEC;
                }
                else {
                    // Unknown names add nothing and skip the add below.
                    continue;
                }

                // Duplicates are kept, e.g. "QRCODE,DATAMATRIX" adds DATA_MATRIX twice; this is
                // harmless because the list is only used with contains.
                formatlist.add(format);
            }
        }
        return formatlist;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scannercam2);

        // Full screen with brightness 1F, the maximum, while scanning.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1F;
        getWindow().setAttributes(lp);
        Utility.isExternalWindow = true;

        String format = getIntent().getStringExtra("format");
        Log.d("TEST_S", "Scanner Format : " + format);

        // Must be set before any picture arrives, because onPreviewFrame filters results against
        // this list.
        formats = GetFormats(format);
        BarcodeScannerOptions options =
                new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(
                                0)
                        .build();
        // A default client detects every supported format, so filtering against `formats` happens
        // only in onSuccess.
        barcodeScanner = BarcodeScanning.getClient();
        camera = (CameraView) findViewById(R.id.camera);
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.v_switcher);
        final RelativeLayout root = (RelativeLayout) findViewById(R.id.preview_root);
        btnFlash = (ImageView) findViewById(R.id.btnFlash);
        btnFlash.setOnClickListener(this::onFlashClick);
        // Registered before onResume starts the camera, so every picture reaches onPreviewFrame
        // through onPictureTaken.
        camera.addCallback(cameraCallback);

        // Without camera permission, the system dialog is shown and the answer arrives in
        // onRequestPermissionsResult.
        if (allPermissionsGranted()) {
            new CameraView(this);
        } else {
            ActivityCompat.requestPermissions(this,REQUIRED_PERMISSIONS, 10);
        }

        new CameraView(this);
    }

    private void onFlashClick(View view) {
        handleFlash();
    }

    private boolean allPermissionsGranted() {
        for (String permission: REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any mode other than ON or TORCH (e.g. OFF or AUTO) switches to TORCH with the "always" icon;
     * ON or TORCH switches to OFF.
     */
    private void handleFlash() {
        if(camera.getFlash() != CameraView.FLASH_ON &&
            camera.getFlash() != CameraView.FLASH_TORCH
        ) {
            camera.setFlash(CameraView.FLASH_TORCH);
            ImageViewAnimatedChange(ScannerCam2Activity.this, btnFlash, getResources().getDrawable(R.drawable.ic_flash_always));

        }
        else {
            camera.setFlash(CameraView.FLASH_OFF);
            ImageViewAnimatedChange(ScannerCam2Activity.this, btnFlash, getResources().getDrawable(R.drawable.ic_flash_off));
        }


    }

    /**
     * The new drawable is set when the slide-in-left animation starts, so the new icon is the one
     * that slides in.
     */
    public void ImageViewAnimatedChange(Context c, final ImageView v, final Drawable new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.slide_in_left);


        anim_out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation) {v.setImageDrawable(new_image);}
            @Override public void onAnimationRepeat(Animation animation) {
            }
            @Override public void onAnimationEnd(Animation animation) {}
        });
        v.startAnimation(anim_out);
    }

    /**
     * Closes the scanner, stops the camera and nulls the field. Once camera is null, a second call
     * does nothing, which covers a back press after a match. The null checks in onPause, onResume
     * and takePicture then skip the camera.
     */
    public void ReleaseCamera() {
        if (camera != null) {
            barcodeScanner.close();
            camera.stop();
            camera = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has begun finishing the activity.
        ReleaseCamera();
    }


    @Override
    protected void onDestroy() {
        // Stops the camera only if ReleaseCamera has not already nulled it.
        if (camera != null)
            camera.stop();
        super.onDestroy();
    }

    /**
     * Receives the bytes of a captured picture, not a live preview frame, and decodes them with
     * BitmapFactory.
     */
    public void onPreviewFrame(@NonNull byte[] imageProxy, CameraView ccamera) {
        try {
            if (!processing) {
                processing = true;
                // Rotation 0 means the bitmap is analysed exactly as decoded.
                InputImage image = InputImage.fromBitmap(BitmapFactory.decodeByteArray(imageProxy, 0, imageProxy.length), 0);

                final CameraView cameraView = ccamera;
                Task<List<Barcode>> result = barcodeScanner.process(image)
                        .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                            @Override
                            public void onSuccess(List<Barcode> barcodes) {
                                try {
                                    // Only the first accepted barcode is used; the break ignores
                                    // the rest of the list.
                                    for (Barcode barcode : barcodes) {
                                        String value = barcode.getRawValue();
                                        Log.d("TEST_S", "Scanner 2 : value - " + value);
                                        if (value == null || value.length() <= 0)
                                            continue;

                                        int scannedformat = barcode.getFormat();
                                        Log.i("scanformat", "scannedformat: " + scannedformat);

                                        // Example: with formats from "EAN13", a detected QR code
                                        // is skipped and the loop moves on.
                                        if (!formats.contains(scannedformat))
                                            continue;
                                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                        v.vibrate(200);
                                        // Camera and scanner are released before the result is
                                        // set, so no further pictures are taken for this activity.
                                        ReleaseCamera();

                                        IMobiApp imapp = IMobiApp.GetInstance();
                                        Intent intent = new Intent();
                                        // The value is stored on the IMobiApp singleton, not in
                                        // the returned Intent, so the caller must read it from
                                        // there.
                                        imapp.setMcaptbarode(value);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();

                                        break;
                                    }

                                    // Reached whether or not a barcode matched, so the flag never
                                    // stays set after a completed scan.
                                    processing = false;
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                    processing = false;
                                }

                                // After each outcome the camera is refocused and, while still
                                // open, takes another picture, which keeps the capture loop
                                // running.
                                if (cameraView != null) {
                                    if (cameraView.isCameraOpened()) {
                                        cameraView.clearFocus();
                                        cameraView.requestFocus();
                                    }

                                    // Inside the anonymous listener `this` is the listener object,
                                    // not the activity that takePicture(View) locks.
                                    synchronized (this) {
                                        if (cameraView.isCameraOpened()) {
                                            cameraView.takePicture();
                                        }
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Task failed with an exception

                                Log.d("TEST_S", "Scanner2 onFailure : " + e.getMessage());
                                processing = false;

                                if (cameraView != null) {
                                    if (cameraView.isCameraOpened()) {
                                        cameraView.clearFocus();
                                        cameraView.requestFocus();
                                    }

                                    synchronized (this) {
                                        if (cameraView.isCameraOpened()) {
                                            cameraView.takePicture();
                                        }
                                    }
                                }
                            }
                        })
                        .addOnCanceledListener(new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                Log.d("TEST_S", "Scanner2 onCanceled : ");
                                processing = false;

                                if (cameraView != null) {
                                    if (cameraView.isCameraOpened()) {
                                        cameraView.clearFocus();
                                        cameraView.requestFocus();
                                    }

                                    synchronized (this) {
                                        if (cameraView.isCameraOpened()) {
                                            cameraView.takePicture();
                                        }
                                    }
                                }
                            }
                        });

                // Logs the Task object's string form, not barcode values, which arrive later in
                // onSuccess.
                String json = String.valueOf(result);
                Log.i("TEST_S", "Barcode : " + json);
            } else {
                Log.i("TEST_S", "Preview enabled");
            }

            // A new picture is requested right away even while a scan is running; pictures that
            // arrive while `processing` is true only log and ask for another.
            if (ccamera != null) {
                if (ccamera.isCameraOpened()) {
                    Log.d("TEST_S", "Attempt to take picture");
                    if (ccamera.isCameraOpened()) {
                        ccamera.clearFocus();
                        ccamera.requestFocus();
                    }

                    synchronized (this) {
                        if (ccamera.isCameraOpened()) {
                            ccamera.takePicture();
                        }
                    }
                }

            }


        } catch (Exception ex) {
            // Any exception ends the scan: the camera is released and the activity finishes
            // without setting a result, so the caller gets the default RESULT_CANCELED.
            Log.d("TEST_S", "onPreviewFrame " + ex.getMessage());
            Logger.error(ex);
            processing = false;
            ReleaseCamera();
            finish();
        }
    }

    /**
     * Manual capture trigger that locks on the activity; it does nothing once ReleaseCamera has
     * nulled camera.
     */
    public void takePicture(View v) {
        synchronized (ScannerCam2Activity.this) {
            if (camera != null) {
                camera.takePicture();
            }
        }
    }

    CameraView.Callback cameraCallback = new CameraView.Callback() {

        @Override
        public void Info(String title, String message) {
            Logger.Info(title, message);
        }


        @Override
        public void onCameraClosed(CameraView cameraView) {
            super.onCameraClosed(cameraView);
        }

        @Override
        public void onCameraOpened(CameraView cameraView) {
            super.onCameraOpened(cameraView);


            Log.i("TEST_S",
                    "onCameraOpened :"
            );

            // Autofocus is switched on each time the camera opens, including after onPause and
            // onResume.
            cameraView.setAutoFocus(true);
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            Log.d("TEST_S", "onPictureTaken");
            super.onPictureTaken(cameraView, data);

            // Feeds each captured picture back into the scan loop.
            onPreviewFrame(data, cameraView);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Denial shows a toast and finishes with no result; other request codes are ignored.
        if (requestCode == 10) {
            if (allPermissionsGranted()) {
                new CameraView(this);
            } else {
                Toast.makeText(this,
                        "Permissions not granted by the user.",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // The camera is started again in onResume.
        if (camera != null)
            camera.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utility.isExternalWindow = true;

        if (btnFlash != null) {
            // The flash toggle is shown only if the device reports a camera flash.
            btnFlash.setVisibility(getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH) ? View.VISIBLE : View.GONE);
        }

        try {
            if (camera != null){
                camera.start();
                // The first picture is requested 1000 ms after start on the main thread.
                // Exceptions are swallowed, e.g. the NullPointerException thrown if camera was
                // nulled during the delay.
                new android.os.Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            public void run() {
                                try {
                                    ScannerCam2Activity.this.camera.takePicture();
                                } catch (Exception cex) {
                                }
                            }
                        },
                        1000);
            }
        }
        catch (Exception ex) {
            Logger.error(ex);
            Log.e("TEST_S", ex.getMessage());
        }
    }


}
