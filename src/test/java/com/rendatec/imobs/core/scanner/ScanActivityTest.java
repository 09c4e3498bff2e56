package com.rendatec.imobs.core.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import com.lowagie.text.pdf.PdfReader;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.scanner.ScannerFragments.DefaultFragment;
import com.rendatec.imobs.core.scanner.ScannerFragments.ScanFragment;
import com.rendatec.imobs.core.service.LocationUpdaterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The document scanner as IMobi_DocScannerBtnCtrl starts it: a page picked from the gallery is
 * cropped, listed, and Done returns a one-page PDF plus the page's path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    @Test
    public void galleryPageIsCroppedAndReturnedAsPdf() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File picked = new File(context.getCacheDir(), "picked.jpg");
        Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        new Canvas(page).drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // AppBase starts location tracking; its service is not bound here
        shadowOf((Application) context).declareComponentUnbindable(new ComponentName(context, LocationUpdaterService.class));

        Intent start = new Intent(context, ScanActivity.class)
                .putExtra("fieldid", "41").putExtra("label", "Invoice")
                .putExtra("width", 480).putExtra("height", 640).putExtra("max_count", 3);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_container);
        assertTrue(current(host) instanceof DefaultFragment);

        // gallery: the picker answers with the picked file
        current(host).requireView().findViewById(R.id.iv_gallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();

        // crop screen: keep the whole page
        Fragment crop = current(host);
        assertTrue(crop instanceof ScanFragment);
        crop.requireView().findViewById(R.id.btnexpand).performClick();
        crop.requireView().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(host) instanceof DefaultFragment);
        assertEquals(1, activity.imagePathList.size());

        // Done builds the PDF off the main thread and returns it
        current(host).requireView().findViewById(R.id.btnDone).performClick();
        long until = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        File pdf = new File(result.getData().getPath());
        assertEquals("imappcoc41.pdf", pdf.getName());
        assertEquals(1, new PdfReader(pdf.getPath()).getNumberOfPages());
        assertEquals(activity.imagePathList.get(0), result.getStringExtra("img"));
    }

    private static Fragment current(NavHostFragment host) {
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
