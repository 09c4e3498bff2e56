package com.rendatec.imobs.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.rendatec.imobs.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Photo annotation: a green brush stroke over a photo is saved as a new image and returned. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {

    @Test
    public void brushStrokeIsSavedIntoTheReturnedImage() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new Canvas(white).drawColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class,
                new Intent(app, PhotoEditActivity.class).putExtra("imagePath", photo.getPath())).setup().get();
        activity.findViewById(R.id.imgBrush).performClick();
        // the drawing layer lies over the photo
        ViewGroup editor = activity.findViewById(R.id.photoEditorView);
        View layer = editor.getChildAt(editor.getChildCount() - 1);
        int cx = layer.getWidth() / 2;
        int cy = layer.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 40, cy, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, cx + 40, cy, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, cx + 40, cy, 0));

        activity.findViewById(R.id.imgSave).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String saved = shadowOf(activity).getResultIntent().getStringExtra("imagePath");
        assertEquals(new File(app.getFilesDir(), "temp_file"), new File(saved).getParentFile());
        Bitmap result = BitmapFactory.decodeFile(saved);
        boolean green = false;
        for (int x = 0; x < result.getWidth() && !green; x++) {
            green = result.getPixel(x, result.getHeight() / 2) == Color.GREEN;
        }
        assertTrue(green);
    }
}
