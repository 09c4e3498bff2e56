/*
 * Runs a full-screen barcode scan with the device's back camera and hands the first accepted value
 * back to the caller. onCreate reads a comma-separated "format" extra. It turns that extra into an
 * ML Kit format whitelist and a ZBar symbol configuration, checks camera permission, then either
 * starts CameraX or waits for onRequestPermissionsResult. Each analysis frame goes to
 * onPreviewFrame, where the volatile isProcessing flag lets one ML Kit request run at a time. On a
 * whitelisted barcode the activity vibrates, calls ReleaseCamera, stores the raw value through
 * IMobiApp.setMcaptbarode, sets RESULT_OK with an empty Intent and finishes.
 */
package com.rendatec.imobs.core.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.rendatec.imobs.core.IMobiApp;
import com.rendatec.imobs.core.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanCamXActivity extends AppCompatActivity {

    /**
     * Looked up in onCreate and used by bindUseCases to show the preview; ReleaseCamera sets it to
     * null.
     */
    PreviewView previewView;
    /**
     * ZBar decoder configured by DisableAllReaderFormat and SetReaderFormat and used by
     * handleFrame; ReleaseCamera destroys it.
     */
    ImageScanner imageScanner;
    ImageView flashButton;
    /**
     * Set by bindUseCases and stays null until the camera provider is ready, so toggleFlash and
     * ReleaseCamera check it first.
     */
    Camera camera;

    /**
     * One background thread runs every ImageAnalysis callback, so onPreviewFrame calls never
     * overlap on this thread; onDestroy shuts it down.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult so that only this
     * request's answer starts the camera.
     */
    private int REQUEST_CODE_PERMISSIONS = 1001;
    private final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.CAMERA"};

    /**
     * Sets ENABLE to 0 for each ZBar symbology one at a time, so SetReaderFormat afterwards
     * switches on just the requested ones.
     */
    private void DisableAllReaderFormat(ImageScanner _inImageScanner) {
        _inImageScanner.setConfig(Symbol.QRCODE, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.CODABAR, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.CODE128, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.CODE39, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.CODE93, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.DATABAR, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.DATABAR_EXP, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.EAN13, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.EAN8, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.I25, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.ISBN10, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.ISBN13, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.PARTIAL, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.PDF417, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.UPCA, Config.ENABLE, 0);
        _inImageScanner.setConfig(Symbol.UPCE, Config.ENABLE, 0);
    }

    /**
     * Maps the "format" names to ML Kit format constants for the whitelist in onPreviewFrame.
     * Names are split on commas and compared upper-cased but not trimmed, so "qrcode,ean13" gives
     * [QR_CODE, DATA_MATRIX, EAN_13], while "QRCODE, EAN13" loses the second name because of its
     * leading space. Unknown names are skipped, an empty string gives an empty list, and a null
     * argument throws on length().
     */
    private List<Integer> GetFormats(String _inFormats) {

        List<Integer> barcodeFormats = new ArrayList<>();

        if (_inFormats.length() > 0) {
            String[] splittedFormats = _inFormats.split(",");

            for (int i = 0; i < splittedFormats.length; i++) {

                Integer result = null;

                // QRCODE adds two entries, QR_CODE here and DATA_MATRIX through result below.
                if (splittedFormats[i].toUpperCase().equals("QRCODE")) {
                    // QR codes also accept the data matrix format
                    barcodeFormats.add(Barcode.FORMAT_QR_CODE);
                    result = Barcode.FORMAT_DATA_MATRIX;
                } else if (splittedFormats[i].toUpperCase().equals("CODE128")) {
                    result = Barcode.FORMAT_CODE_128;
                } else if (splittedFormats[i].toUpperCase().equals("CODE39")) {
                    result = Barcode.FORMAT_CODE_39;
                } else if (splittedFormats[i].toUpperCase().equals("CODE93")) {
                    result = Barcode.FORMAT_CODE_93;
                } else if (splittedFormats[i].toUpperCase().equals("CODABAR")) {
                    result = Barcode.FORMAT_CODABAR;
                } else if (splittedFormats[i].toUpperCase().equals("DATAMATRIX")) {
                    result = Barcode.FORMAT_DATA_MATRIX;
                } else if (splittedFormats[i].toUpperCase().equals("EAN13")) {
                    result = Barcode.FORMAT_EAN_13;
                } else if (splittedFormats[i].toUpperCase().equals("EAN8")) {
                    result = Barcode.FORMAT_EAN_8;
                } else if (splittedFormats[i].toUpperCase().equals("ITF")) {
                    result = Barcode.FORMAT_ITF;
                } else if (splittedFormats[i].toUpperCase().equals("UPCA")) {
                    result = Barcode.FORMAT_UPC_A;
                } else if (splittedFormats[i].toUpperCase().equals("UPCE")) {
                    result = Barcode.FORMAT_UPC_E;
                } else if (splittedFormats[i].toUpperCase().equals("PDF417")) {
                    result = Barcode.FORMAT_PDF417;
                } else if (splittedFormats[i].toUpperCase().equals("AZTEC")) {
                    result = Barcode.FORMAT_AZTEC;
                }

                // Left null when no branch matched, so unrecognised names add nothing.
                if (result != null)
                    barcodeFormats.add(result);

            }
        }
        return barcodeFormats;
    }

    /**
     * Configures ZBar from the same comma-separated names as GetFormats. The name sets differ:
     * DATABAR, DATABAR_EXP, I25, ISBN10, ISBN13 and PARTIAL exist only here, and DATAMATRIX, ITF
     * and AZTEC only there. For example "EAN13,ITF" enables EAN13 in ZBar but leaves ITF disabled,
     * while the ML Kit list accepts both. Matching is upper-cased and untrimmed, as in GetFormats.
     */
    private void SetReaderFormat(String _inFormats) {

        imageScanner.setConfig(0, Config.ENABLE, 0);

        if (_inFormats.length() > 0) {
            String[] splittedFormats = _inFormats.split(",");

            for (int i = 0; i < splittedFormats.length; i++) {
                if (splittedFormats[i].toUpperCase().equals("QRCODE")) {
                    imageScanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("CODABAR")) {
                    imageScanner.setConfig(Symbol.CODABAR, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("CODE128")) {
                    imageScanner.setConfig(Symbol.CODE128, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("CODE39")) {
                    imageScanner.setConfig(Symbol.CODE39, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("CODE93")) {
                    imageScanner.setConfig(Symbol.CODE93, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("DATABAR")) {
                    imageScanner.setConfig(Symbol.DATABAR, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("DATABAR_EXP")) {
                    imageScanner.setConfig(Symbol.DATABAR_EXP, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("EAN13")) {
                    imageScanner.setConfig(Symbol.EAN13, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("EAN8")) {
                    imageScanner.setConfig(Symbol.EAN8, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("I25")) {
                    imageScanner.setConfig(Symbol.I25, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("ISBN10")) {
                    imageScanner.setConfig(Symbol.ISBN10, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("ISBN13")) {
                    imageScanner.setConfig(Symbol.ISBN13, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("PARTIAL")) {
                    imageScanner.setConfig(Symbol.PARTIAL, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("PDF417")) {
                    imageScanner.setConfig(Symbol.PDF417, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("UPCA")) {
                    imageScanner.setConfig(Symbol.UPCA, Config.ENABLE, 1);
                } else if (splittedFormats[i].toUpperCase().equals("UPCE")) {
                    imageScanner.setConfig(Symbol.UPCE, Config.ENABLE, 1);
                }

            }
        }
    }

    /**
     * Returns false as soon as any entry of REQUIRED_PERMISSIONS is not granted, and true when all
     * are granted.
     */
    private boolean allPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * ML Kit client created in onCreate, used by onPreviewFrame and closed in ReleaseCamera.
     */
    BarcodeScanner barcodeScanner;

    /**
     * Tracks the torch state that toggleFlash last requested, starting off.
     */
    private boolean isFlashEnable = false;

    /**
     * Flips the torch and tints the flash icon light blue when on and white when off. Before
     * bindUseCases has set camera, a tap does nothing and the flag is left unchanged.
     */
    private void toggleFlash(View view) {

        if (camera != null) {
            boolean isFlashOn = isFlashEnable;
            CameraControl cameraControl = camera.getCameraControl();
            if (isFlashOn == false) {
                cameraControl.enableTorch(true);
                isFlashEnable = true;
                flashButton.setColorFilter(ContextCompat.getColor(this, R.color.lightBlue), PorterDuff.Mode.MULTIPLY);
            } else {
                cameraControl.enableTorch(false);
                isFlashEnable = false;
                flashButton.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.MULTIPLY);
            }

        }
    }


    /**
     * ZBar frame path: it builds a Y800 image sized width by height with a byte array matching the
     * first plane's remaining bytes, then scans it. Like onPreviewFrame, it skips the frame while
     * isProcessing is set.
     */
    private void handleFrame(ImageProxy image) {
        try {
            if (isProcessing) {
                Log.i("TEST_S", "Preview enabled");

                return;
            }

            isProcessing = true;

            byte[] data = new byte[image.getPlanes()[0].getBuffer().remaining()];

            Log.d("TEST_S", "Cam Params - " + image.getHeight() + " : " + image.getWidth());

            Image barcode = new Image(image.getWidth(), image.getHeight(), "Y800");

            barcode.setData(data);

            int result = imageScanner.scanImage(barcode);

            Log.d("TEST_S", "handleFrame result " + result);

            // scanImage returns the number of symbols found, so a nonzero result means at least
            // one decode. On success isProcessing stays true, so later frames are ignored while
            // the activity finishes.
            if (result != 0) {

                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.vibrate(200);

                ReleaseCamera();
                SymbolSet syms = imageScanner.getResults();
                // Each symbol overwrites the stored value and calls finish again, so the last
                // symbol in the set is the one kept.
                for (Symbol sym : syms) {

                    IMobiApp _app = IMobiApp.GetInstance();
                    Intent returnIntent = new Intent();
                    _app.setMcaptbarode(sym.getData());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            } else {
                isProcessing = false;
            }
        } catch (Exception e) {
            Log.d("TEST_S", "handleFrame " + e.getMessage());

            ReleaseCamera();

            finish();
        }
    }

    /**
     * Waits for the process camera provider, then binds on the main thread via the main executor.
     * If getting the provider or binding throws, it shows a toast, releases and finishes.
     */
    private void startCamera() {

        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindUseCases(cameraProvider);
                } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
                    Log.d("TEST_S", "startCamera " + e.getMessage());
                    Toast.makeText(ScanCamXActivity.this, "Camera not available.", Toast.LENGTH_SHORT).show();
                    ReleaseCamera();
                    finish();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Releases scanner and camera resources before the activity ends; it is called from every
     * success and error path and from onBackPressed. Closing the ML Kit client is wrapped so an
     * exception there does not stop the torch from being turned off or ZBar from being destroyed.
     */
    public void ReleaseCamera() {

        try {
            barcodeScanner.close();
        } catch (Exception ex) {

        }
        if (camera != null) {
            camera.getCameraControl().enableTorch(false);
        }
        if (imageScanner != null) {
            imageScanner.destroy();
        }
        if (previewView != null) {
            previewView = null;
        }

    }

    /**
     * Clears earlier bindings first so that binding to this activity's lifecycle does not collide
     * with use cases already bound. Preview, analysis and capture are bound to the back camera,
     * and the analyzer passes each frame to onPreviewFrame on the single-thread executor.
     * bindToLifecycle throws IllegalArgumentException when the camera or combination is
     * unavailable, which startCamera catches.
     */
    void bindUseCases(@NonNull ProcessCameraProvider cameraProvider) {

        cameraProvider.unbindAll();

        Preview preview = new Preview.Builder()
                .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder()
                        .build();

        imageAnalysis.setAnalyzer(executor, new ImageAnalysis.Analyzer() {
            @Override
            public void analyze(@NonNull ImageProxy image) {

                image.getImageInfo().getRotationDegrees();

                Log.i("TEST_S", "Frames Available : ");
                onPreviewFrame(image);
            }
        });

        ImageCapture imageCapture =
                new ImageCapture.Builder()
                        .setTargetRotation(this.getWindowManager().getDefaultDisplay().getRotation())
                        .build();

        camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture);


        // The implementation mode and surface provider are set after binding; frames reach the
        // screen once the provider is attached.
        previewView.setImplementationMode(PreviewView.ImplementationMode.PERFORMANCE);

        preview.setSurfaceProvider(previewView.getSurfaceProvider());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity with no result set; ReleaseCamera then frees
        // the scanner and torch.
        super.onBackPressed();

        ReleaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is typed as Executor, so the cast is needed to call shutdown on the thread
        // pool behind it.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
    }

    /**
     * Order matters here: views must be found before bindUseCases uses previewView, ZBar formats
     * are disabled before the requested ones are enabled, and barcodeFormats must be filled before
     * any frame reaches onPreviewFrame. The camera starts at once if permission is already held;
     * otherwise onRequestPermissionsResult starts it later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_cam_x);

        previewView = (PreviewView) this.findViewById(R.id.previewView);
        flashButton = (ImageView) findViewById(R.id.ivFlash);

        imageScanner = new ImageScanner();
        DisableAllReaderFormat(imageScanner);

        // A missing extra makes formats null, and SetReaderFormat then throws when it calls
        // length(), so callers must supply it.
        String formats = getIntent().getStringExtra("format");

        Log.d("TEST_S", "Scanner Format : " + formats);

        SetReaderFormat(formats);
        barcodeFormats = GetFormats(formats);

        new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS).build();
        barcodeScanner = BarcodeScanning.getClient();

        if (allPermissionsGranted()) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(
                    this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }

        flashButton.setOnClickListener(
                view -> toggleFlash(view)
        );
    }

    /**
     * Whitelist of ML Kit format constants from GetFormats; a detected barcode is accepted only if
     * its format is in this list.
     */
    List<Integer> barcodeFormats;

    /**
     * Shared between the analysis thread, which sets it, and the ML Kit Task listeners on the main
     * thread, which clear it; volatile makes each thread see the other's writes.
     */
    volatile boolean isProcessing = false;

    /**
     * ML Kit frame path. Every ImageProxy must be closed before CameraX delivers the next one, so
     * the busy branch closes at once, addOnCompleteListener closes after processing, and the catch
     * closes on error.
     */
    public void onPreviewFrame(final ImageProxy image) {
        try {
            if (isProcessing) {
                Log.i("TEST_S", "Preview enabled");

                image.close();
                return;
            }

            isProcessing = true;

            image.getPlanes()[0].getBuffer();

            Log.d("TEST_S", image.getWidth() + " : " + image.getHeight());

            // Passes the frame's rotation so ML Kit reads the image upright.
            InputImage barcodeImage = InputImage.fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees());

            Task<List<Barcode>> result = barcodeScanner.process(barcodeImage)
                    .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                        @Override
                        public void onSuccess(List<Barcode> barcodes) {
                            try {

                                // Takes the first barcode with a non-empty raw value whose format
                                // is whitelisted. For example, with format "CODE128", a detected
                                // QR code fails contains(), the loop ends, isProcessing is cleared
                                // and the next frame is tried.
                                for (final Barcode scannedBarcode : barcodes) {
                                    String rawValue = scannedBarcode.getRawValue();

                                    Log.d("TEST_S", "Scanner 2 : value - " + rawValue);

                                    if (rawValue != null && rawValue.length() > 0) {
                                        int format = scannedBarcode.getFormat();
                                        Log.i("scanformat", "scannedformat: " + format);

                                        if (barcodeFormats.contains(format)) {

                                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                            v.vibrate(200);

                                            ReleaseCamera();

                                            IMobiApp _app = IMobiApp.GetInstance();
                                            Intent returnIntent = new Intent();

                                            _app.setMcaptbarode(rawValue);
                                            setResult(Activity.RESULT_OK, returnIntent);
                                            finish();

                                            break;
                                        }
                                    }
                                }

                                // Reached even after a match has called finish, so frames arriving
                                // before the activity is gone can still start new requests.
                                isProcessing = false;
                            } catch (Exception ex) {
                                isProcessing = false;
                                ex.printStackTrace();
                            }

                        }
                    })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.d("TEST_S", "Scanner2 onFailure : " + e.getMessage());
                                    // Failure and cancellation clear the flag so that later frames
                                    // are analysed again.
                                    isProcessing = false;
                                }
                            }).addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Log.d("TEST_S", "Scanner2 onCanceled : ");
                            isProcessing = false;
                        }
                    }).addOnCompleteListener(task -> image.close());
            String s = "Barcode : " + result;

            Log.i("TEST_S", s);

        } catch (Exception ex) {
            Log.d("TEST_S", "onPreviewFrame " + ex.getMessage());
            isProcessing = false;
            image.close();
            ReleaseCamera();

            finish();
        }
    }

    /**
     * Decides from allPermissionsGranted rather than from grantResults. It starts the camera when
     * the permission is held, and otherwise shows a toast and finishes without a result.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCamera();
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

}
