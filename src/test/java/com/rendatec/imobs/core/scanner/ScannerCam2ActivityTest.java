package com.rendatec.imobs.core.scanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.rendatec.imobs.core.service.LocationUpdaterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;


@RunWith(RobolectricTestRunner.class)
// loadLibrary("iconv") (ZBar's native library) is a no-op in classes Robolectric instruments
@Config(application = Application.class, instrumentedPackages = "com.rendatec.imobs.core.scanner")
public class ScannerCam2ActivityTest {

    @Test
    public void picturesFromTheCameraGoToTheBarcodeScanner() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LocationUpdaterService.class));
        MlKitContext.initializeIfNeeded(app);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        ScannerCam2Activity activity = Robolectric.buildActivity(ScannerCam2Activity.class,
                new Intent(app, ScannerCam2Activity.class).putExtra("format", "QRCODE,CODE128")).setup().get();
        assertTrue(activity.camera.isCameraOpened());
        assertFalse(activity.processing);
        // Scanning is a loop of pictures taken back to back; under Robolectric they come at once,
        // so the looper is stepped one task at a time: the shutter's picture reaches ML Kit.
        activity.takePicture(null);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(activity.processing);
    }
}
