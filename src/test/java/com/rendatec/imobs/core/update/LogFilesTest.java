package com.rendatec.imobs.core.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Imobi_saveQ;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.bridge.StandIn;
import com.rendatec.imobs.core.service.LocationUpdaterService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The app's day log files and the share-log action of the script bridge. */
@RunWith(RobolectricTestRunner.class)
public class LogFilesTest extends StandIn {

    private final String today = new SimpleDateFormat("yyMMdd").format(new Date()) + ".log";

    @After
    public void leaveFileProviderAsFound() throws Exception {
        CopiedData.freshFileProvider();
    }

    @Test
    public void shareLogSendsTheDaysLogZipped() throws Exception {
        Logger.GetInstance(app); // as the launcher starts it
        CopiedData.freshFileProvider();
        Logger.error(new IllegalStateException("Printer offline"));
        // the screen's location tracker binds the app's location service
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdaterService.class),
                Robolectric.buildService(LocationUpdaterService.class).get().onBind(new Intent()));
        Imobi_saveQ screen = Robolectric.buildActivity(Imobi_saveQ.class).setup().get();

        screen.getWebCommandhandler().ShareLog(true);
        ShadowActivity.IntentForResult share = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals(AppBase.SHARE_FILE_CODE, share.requestCode);
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(app.getContentResolver().openInputStream((Uri) share.intent.getParcelableExtra(Intent.EXTRA_STREAM)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(entries.get(today).contains("Log Started"));
        assertTrue(entries.get(today).contains("java.lang.IllegalStateException: Printer offline"));
        assertTrue(entries.containsKey("cacheDir.log"));
    }

    @Test
    public void aFullDayLogStartsAgainAndOlderDaysAreDeleted() throws Exception {
        Logger.GetInstance(app);
        Path logs = app.getCacheDir().toPath().resolve("files/settings/log");
        Files.writeString(logs.resolve("240101.log"), "[01-01-2024 09:00:00]Sync done\n");
        Files.write(logs.resolve(today), new byte[500001]);

        Logger.Log("Queue sent");
        assertTrue(Logger.ReadLog().matches("\\[[-0-9: ]+\\]Queue sent\\s*"));
        Logger.DeleteOldLogs();
        assertEquals(List.of(today), List.of(logs.toFile().list()));
    }
}
