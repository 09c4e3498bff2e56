/*
 * Runs a full-screen portrait activity that opens the legacy camera, sends preview frames to an ML
 * Kit barcode scanner, and returns the first barcode whose format is in the list given by the
 * "format" intent extra. onCreate builds the camera, or asks for camera permission first. It then
 * wraps the camera in a CameraPreviewV2 with previewCallback and parses the allowed formats. Each
 * frame is dropped while the shared processing flag is set, so only one frame is being decoded at
 * a time. A match vibrates, releases the camera, stores the value on the IMobiApp instance and
 * finishes with RESULT_OK; the caller reads the value from there, since the result intent has no
 * extras.
 */
package com.rendatec.imobs.core.scanner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.rendatec.imobs.core.IMobiApp;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.ui.CameraPreviewV2;

import java.util.ArrayList;
import java.util.List;

public class Scanneractivityv2 extends AppCompatActivity {
    private Camera mCamera;
    private CameraPreviewV2 mPreview;
    /**
     * Checked by allPermissionsGranted and requested in onCreate under request code 10.
     */
    private final String[] REQUIRED_PERMISSIONS = new String[] {Manifest.permission.CAMERA};
    /**
     * Set when a frame is handed to ML Kit and cleared on the success, failure or exception path;
     * while it is true, new preview frames are discarded rather than queued.
     */
    boolean processing = false;
    FrameLayout previewContainer;
    AppCompatImageView flashButton;

    BarcodeScanner barcodeScanner;
    private Handler autoFocusHandler;
    /**
     * Allowed ML Kit format codes from GetFormats; a barcode is accepted only if its format is in
     * this list, so an empty list accepts nothing.
     */
    List<Integer> formats;

    Camera.PreviewCallback previewCallback=new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            try{
                if (!processing) {
                    processing = true;
                    Camera.Parameters parameters = camera.getParameters();
                    Camera.Size size = parameters.getPreviewSize();
                    // Frame dimensions come from the camera's current preview size, and rotation 0
                    // is passed, so ML Kit sees the frame as the camera delivers it.
                    InputImage image = InputImage.fromByteArray(data,
                            size.width,
                            size.height,
                            0,
                            InputImage.IMAGE_FORMAT_YV12);

                    barcodeScanner
                            .process(image)
                            .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                                @Override
                                public void onSuccess(List<Barcode> barcodes) {

                                    // Barcodes with a null or empty raw value are skipped; the
                                    // first one with an allowed format ends the scan, and any
                                    // later ones in the same frame are ignored.
                                    for(Barcode b : barcodes){
                                        String barvalue=b.getRawValue();
                                        if(barvalue!=null && barvalue.length()>0){
                                            int format=b.getFormat();
                                            Log.i("scanformat","scannedformat: "+ format);
                                            if(formats.contains(format)){
                                                Vibrator vi = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                                vi.vibrate(200);
                                                // The preview is disabled and the camera released
                                                // before finishing, so no further frames reach this
                                                // callback.
                                                mPreview.setEnabled(false);
                                                ReleaseCamera();
                                                IMobiApp inst=IMobiApp.GetInstance();
                                                Intent i = new Intent();
                                                inst.setMcaptbarode(barvalue);
                                                setResult(RESULT_OK,i);
                                                finish();
                                                break;
                                            }


                                        }
                                    }

                                    // Also reached after finish() and when nothing matched, so
                                    // that the next frame can be decoded.
                                    processing = false;

                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    processing = false;
                                }
                            });

                }
            } catch (Exception e) {
                // Any exception while reading parameters or building the image ends the scan
                // without RESULT_OK, so the caller gets no barcode.
                mPreview.setEnabled(false);
                processing=false;
                ReleaseCamera();
                finish();

            }
        }
    };

    /**
     * Opens the camera and sets JPEG format at quality 100. Flash is set to auto only when the
     * device reports a flash feature or matches one of two hard-coded model strings, lists some
     * flash mode other than just off, and is not one excluded model. Any failure, including no
     * camera or no permission, is only logged and can leave mCamera null.
     */
    private void CreateCamera(){
        try{mCamera = openCamera();
            Camera.Parameters param = mCamera.getParameters();
            param.setJpegQuality(100);
            param.setPictureFormat(ImageFormat.JPEG);
            PackageManager pckMg = getPackageManager();
            SystemInfo sysInfo=SystemInfo.GetInstance(this);
            List<String> flashModeList = param.getSupportedFlashModes();
            if (pckMg.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)||sysInfo.getmModel().equals("iBall_Andi_3.5KKe_Winner") || sysInfo.getmModel().equals("P2S")){
                if (flashModeList != null && flashModeList.size() > 0 && !(flashModeList.size() == 1 && flashModeList.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) &&
                        !sysInfo.getmModel().equals("GT-S7392")) {
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
            }
            mCamera.setParameters(param);
        } catch (Exception e) {
            Log.d("TEST_S", e.getMessage());
        }
    }

    /**
     * Turns a comma-separated, case-insensitive list of names into ML Kit format codes; for
     * example "ean13,itf" gives [32, 128]. Unknown names are skipped. Entries are not trimmed, so
     * in "EAN13, ITF" the second name, with its leading space, is dropped.
     */
    private List<Integer> GetFormats(String formatVal){
       List<Integer> format=new ArrayList<>();
        if(formatVal.length()>0){
           String []formatvals=formatVal.split(",");
           for (int i=0;i<formatvals.length;i++){
               int fmtvl=1;
               if(formatvals[i].toUpperCase().equals("QRCODE")){
                   fmtvl=256;
                   format.add(fmtvl);
                   // After 256 is added, fmtvl becomes 16 and is added again at the end of the
                   // loop body, so "QRCODE" yields both 256 and 16.
                   fmtvl=16;

               }
               else  if(formatvals[i].toUpperCase().equals("CODE128")){
                   fmtvl=1;

               }
               else  if(formatvals[i].toUpperCase().equals("CODE39")){
                   fmtvl=2;
               }
               else  if(formatvals[i].toUpperCase().equals("CODE93")){
                   fmtvl=4;
               }
               else  if(formatvals[i].toUpperCase().equals("CODABAR")){
                   fmtvl=8;
               }
               else  if(formatvals[i].toUpperCase().equals("DATAMATRIX")){
                   fmtvl=16;
               }
               else  if(formatvals[i].toUpperCase().equals("EAN13")){
                   fmtvl=32;
               }
               else  if(formatvals[i].toUpperCase().equals("EAN8")){
                   fmtvl=64;
               }
               else  if(formatvals[i].toUpperCase().equals("ITF")){
                   fmtvl=128;
               }
               else  if(formatvals[i].toUpperCase().equals("UPCA")){
                   fmtvl=512;
               }
               else  if(formatvals[i].toUpperCase().equals("UPCE")){
                   fmtvl=1024;
               }
               else  if(formatvals[i].toUpperCase().equals("PDF417")){
                   fmtvl=2048;
               }
               else  if(formatvals[i].toUpperCase().equals("AZTEC")){
                   fmtvl=4096;
               }
               else
                   continue;

               format.add(fmtvl);
           }

        }
        return format;
    }

    /**
     * Returns the largest factor that fits the image inside the screen while keeping its aspect
     * ratio, which is the smaller of the width and height ratios. A 1080x1920 screen and a 640x480
     * image give 1.6875 and 4.0, so the result is 1.6875.
     */
    private float GetImageScale(int imageWidth,int imageHeight){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int window_Width =metrics.widthPixels;
        int window_Height =metrics.heightPixels;
        float display_Width,display_Height,scale_For_Height,scale_for_Width,toScale;
        display_Height =window_Height;
        display_Width=window_Width;
        scale_for_Width=display_Width/imageWidth;
        scale_For_Height=display_Height/imageHeight;
        toScale= scale_for_Width<scale_For_Height ?scale_for_Width:scale_For_Height;
        return  toScale;
    }

    /**
     * Installs a callback that resizes previewContainer to the scaled image once the preview
     * reports its size; 640x480 at scale 1.6875 gives 1080x810. The cast requires the container's
     * layout params to be RelativeLayout params.
     */
    private void SetPreviewScale(){
        mPreview.OnPreviewSize=new CameraPreviewV2.PreviewSizeInterface() {
            @Override
            public void OnSize(int width, int height) {
                float scale=GetImageScale(width,height);
                RelativeLayout.LayoutParams relParams= (RelativeLayout.LayoutParams)previewContainer.getLayoutParams();
                relParams.width=Math.round(width*scale);
                relParams.height=Math.round(height*scale);
                previewContainer.setLayoutParams(relParams);
            }
        };
    }

    /**
     * Fixes the container at 640x480 pixels regardless of screen size.
     */
    private void SetPreviewSize(){
        ViewGroup.LayoutParams lyPrms= previewContainer.getLayoutParams();
        lyPrms.width=640;
        lyPrms.height=480;
        previewContainer.setLayoutParams(lyPrms);
    }

    private boolean allPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any current mode other than torch, including the auto mode set in CreateCamera, turns the
     * torch on; the icon is swapped to match the new state.
     */
    private void toggleFlash(View view){
        if(mCamera != null) {
            Camera.Parameters param = mCamera.getParameters();
            if (param.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_outline_flash));
            } else {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_fill_flash));
            }
            mCamera.setParameters(param);

        }

    }

    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Unlike getCameraInstance, this lets the exception from Camera.open reach CreateCamera, which
     * logs it.
     */
    private Camera openCamera() {

        return  Camera.open();
    }

    /**
     * Clears the preview callback before stopping, so previewCallback is not invoked during
     * teardown; nulling mCamera makes later calls, and the release in onDestroy, do nothing.
     */
    public void ReleaseCamera(){
        if (mCamera != null){
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }



    @Override
    public void onBackPressed(){

        // The default back handling finishes the activity, and the camera is then released here
        // without any result being set.
        super.onBackPressed();
        mPreview.setEnabled(false);
        ReleaseCamera();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanneractivityv2);
        // Full screen and maximum brightness apply to this activity's window only.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = 1f;
        getWindow().setAttributes(layout);
        // A static flag on Utility, set here and again in onResume each time the activity returns
        // to the foreground.
        Utility.isExternalWindow = true;
        autoFocusHandler = new Handler();

        // Without permission, mCamera stays null here, so the preview below is built with null;
        // onRequestPermissionsResult creates the camera later and starts the preview.
        if(allPermissionsGranted()) {
            CreateCamera();
        }
        else {
            ActivityCompat.requestPermissions(
                    this,
                    REQUIRED_PERMISSIONS,
                    10
            );
        }

        // The preview must exist before SetPreviewScale, which assigns a field on mPreview.
        mPreview = new CameraPreviewV2(this,mCamera,previewCallback,null);
        previewContainer = (FrameLayout) findViewById(R.id.cameraPreview);
        previewContainer.addView(mPreview);
        SetPreviewScale();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        flashButton =(AppCompatImageView) findViewById(R.id.btn_flash_modes);
        flashButton.bringToFront();
        // On API 19 and below the icon is loaded through AppCompatResources, which can inflate
        // vector drawables on those versions.
        if (Build.VERSION.SDK_INT <= 19) {
            flashButton.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.ic_outline_flash));

        }
        else{
            flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_outline_flash));

        }
        flashButton.setOnClickListener(view -> {
            toggleFlash(view);
        });
        Intent intent=getIntent();
        String formatval= intent.getStringExtra("format");
        // A missing "format" extra gives null, and GetFormats then throws when it calls length()
        // on it.
        formats=GetFormats(formatval);
        BarcodeScannerOptions options =
                new BarcodeScannerOptions.Builder()

                        .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                        .build();
        // The default client reads every supported format; narrowing to the requested ones happens
        // in previewCallback through formats.
        barcodeScanner= BarcodeScanning.getClient();
    }

    @Override
    protected void onDestroy() {
        // Releases the camera only if neither a match nor the back button has already done so.
        if(mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10 matches the request code used in onCreate. When permission is granted, the camera is
        // created now and handed to the existing preview; when it is denied, a toast is shown and
        // the activity finishes without a result.
        if(requestCode==10){
            if (allPermissionsGranted()) {
                CreateCamera();
                mPreview.StartPreview(mCamera);
            } else {
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA);
                Toast.makeText(this,  "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        Utility.isExternalWindow = true;
        super.onResume();

    }

    @Override
    protected void onStart() {
        // Runs after onCreate and each time the activity becomes visible, so the button shows only
        // on devices reporting a camera flash.
        super.onStart();
        if(flashButton!=null){
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
                flashButton.setVisibility(View.VISIBLE);
            else
                flashButton.setVisibility(View.GONE);
        }

    }
}
