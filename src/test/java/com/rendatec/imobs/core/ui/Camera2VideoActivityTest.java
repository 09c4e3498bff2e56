package com.rendatec.imobs.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;

/** The Camera2 path of the video field: record with the extras IMobi_VideoCtrl sends, stop, get the file back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Camera2VideoActivityTest {

    @Test
    public void recordingIsReturnedAsUrl() {
        Context context = ApplicationProvider.getApplicationContext();
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", back);

        Intent intent = new Intent(context, Camera2VideoActivity.class)
                .putExtra("cam_selection", 0)
                .putExtra("capture_time", 15000)
                .putExtra("capture_bit_rate", 1600000)
                .putExtra("capture_frame_rate", 30)
                .putExtra("outputWidth", 640)
                .putExtra("outputHeight", 480);
        ActivityController<Camera2VideoActivity> controller =
                Robolectric.buildActivity(Camera2VideoActivity.class, intent).create().start();
        Camera2VideoActivity activity = controller.get();
        // the preview surface a device's renderer would provide
        activity.binding.texture.setSurfaceTexture(new SurfaceTexture(0));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        activity.binding.videoCapture.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.binding.videoStop.getVisibility());

        activity.binding.videoStop.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String url = shadowOf(activity).getResultIntent().getStringExtra("url");
        assertEquals(new File(context.getFilesDir(), "temp_file"), new File(url).getParentFile());
        assertTrue(url.endsWith(".mp4"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void holdButtonLetGoBeforeTheCameraIsRecordingStillEndsTheRecording() {
        Context context = ApplicationProvider.getApplicationContext();
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", back);

        ActivityController<Camera2VideoCaptureLongPressActivity> controller = Robolectric.buildActivity(
                Camera2VideoCaptureLongPressActivity.class,
                new Intent(context, Camera2VideoCaptureLongPressActivity.class).putExtra("capture_time", 15000)).create().start();
        Camera2VideoCaptureLongPressActivity activity = controller.get();
        activity.pressBinding.texture.setSurfaceTexture(new SurfaceTexture(0));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        // down and up before the recording session is configured
        activity.pressBinding.video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.pressBinding.video.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("url").endsWith(".mp4"));
        assertTrue(activity.isFinishing());
    }
}
