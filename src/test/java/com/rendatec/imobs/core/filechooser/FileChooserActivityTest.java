package com.rendatec.imobs.core.filechooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.filechooser.ui.FileChooserActivity;
import com.rendatec.imobs.core.service.LocationUpdaterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The attachment field: a PDF picked from the device is copied into the app and returned. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileChooserActivityTest {

    @Test
    public void pickedFileIsCopiedAndReturned() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LocationUpdaterService.class));
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        String authority = app.getPackageName() + ".provider";
        File report = new File(app.getCacheDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("%PDF-1.4 test".getBytes());
        }
        Uri picked = FileProvider.getUriForFile(app, authority, report);

        Intent start = new Intent(app, FileChooserActivity.class)
                .putExtra("max_count", 3).putExtra("min_count", 1).putExtra("filesize", 1024)
                .putExtra("source_type", 1).putExtra("fieldid", "12").putExtra("label", "Documents")
                .putExtra("extensions", new String[]{"pdf", "jpg"})
                .putStringArrayListExtra("screenShotList", new ArrayList<>())
                .putStringArrayListExtra("tagList", new ArrayList<>());
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class, start).setup().get();

        activity.findViewById(R.id.fab_add).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.fab_done).performClick();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        List<String> paths = shadow.getResultIntent().getStringArrayListExtra("pathList");
        assertEquals(1, paths.size());
        File copy = new File(paths.get(0));
        assertEquals(new File(app.getFilesDir(), "temp_file"), copy.getParentFile());
        assertTrue(copy.length() > 0);
    }
}
