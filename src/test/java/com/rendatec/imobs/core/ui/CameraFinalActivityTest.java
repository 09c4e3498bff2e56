package com.rendatec.imobs.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.rendatec.imobs.core.IMobiApp;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.service.LocationUpdaterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * The photo field's capture screen when CameraX is not chosen: the shutter takes the camera's
 * picture, Save hands it back (version "2") through the app object.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraFinalActivityTest {

    @Test
    public void shutterThenSaveReturnsThePicture() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LocationUpdaterService.class));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);

        Intent start = new Intent(app, CameraFinalActivity.class).putExtra("width", 480).putExtra("height", 640);
        CameraFinalActivity activity = Robolectric.buildActivity(CameraFinalActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.takePicture(activity.findViewById(R.id.imgbtnclick));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnSave).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("2", shadowOf(activity).getResultIntent().getStringExtra("version"));
        assertNotNull(IMobiApp.GetInstance().getmCapturedImage());
    }
}
