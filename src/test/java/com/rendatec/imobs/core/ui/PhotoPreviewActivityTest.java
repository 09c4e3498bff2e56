package com.rendatec.imobs.core.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.rendatec.imobs.core.Base64;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.database.DBImageQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/** A photo field's queued image (DBImageQ) opens full screen from its thumbnail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewActivityTest {

    @Test
    public void queuedImageIsShown() {
        Application app = ApplicationProvider.getApplicationContext();
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        long id = DBImageQ.GetInstance(app).InsertImage("", "photo1", "5", Base64.encodeBytes(png.toByteArray()), "jpg", "");

        PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class,
                new Intent(app, PhotoPreviewActivity.class).putExtra("picture", String.valueOf(id))).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgPreview)).getDrawable()).getBitmap();
        assertEquals(120, shown.getWidth());
        assertEquals(Color.GREEN, shown.getPixel(60, 40));
    }
}
