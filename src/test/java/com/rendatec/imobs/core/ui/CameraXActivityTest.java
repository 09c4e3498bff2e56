package com.rendatec.imobs.core.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;
import androidx.test.core.app.ApplicationProvider;

import com.rendatec.flame.imappcamerax.CameraXNavHostFragment;
import com.rendatec.flame.imappcamerax.PhotoFragment;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.service.LocationUpdaterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The CameraX photo screen: a taken picture, kept on the photo screen, comes back scaled to the
 * requested width (version "x"). CameraX does not run on this JVM, so the picture file is given
 * to the photo screen as the capture screen would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraXActivityTest {

    @Test
    public void keptPictureIsReturnedScaled() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LocationUpdaterService.class));
        File taken = new File(app.getCacheDir(), "taken.jpeg");
        Bitmap picture = Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(taken)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        CameraXActivity activity = Robolectric.buildActivity(CameraXActivity.class,
                new Intent(app, CameraXActivity.class).putExtra("width", 480).putExtra("height", 640)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle args = new Bundle();
        args.putString(PhotoFragment.ARG_IMAGE_PATH, taken.getPath());
        Navigation.findNavController(activity, R.id.fragment_container)
                .navigate(CameraXNavHostFragment.CAMERA_TO_PHOTO, args);
        shadowOf(Looper.getMainLooper()).idle();

        // the photo screen's buttons: retake, rotate, keep
        CameraXNavHostFragment host = (CameraXNavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View photo = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) photo).getChildAt(1);
        buttons.getChildAt(2).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("x", result.getStringExtra("version"));
        assertEquals(taken.getPath(), result.getStringExtra("imagePath"));
        assertEquals(480, BitmapFactory.decodeFile(taken.getPath()).getWidth());
    }
}
