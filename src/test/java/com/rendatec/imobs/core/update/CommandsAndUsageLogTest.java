package com.rendatec.imobs.core.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rendatec.imobs.core.Commandhandler;
import com.rendatec.imobs.core.Log.LogQManager;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.Lookup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Inline [..] and pushed commands that reach the server's lookups and settings, and the usage log of the screens a user opens. */
@RunWith(RobolectricTestRunner.class)
public class CommandsAndUsageLogTest extends CopiedData {

    @Test
    public void aTextFetchesADataLookupAndReadsAnItemsAttribute() {
        assertEquals("Site: South depot", Commandhandler.GetInstance(app)
                .ExecuteCommandsAndReplace("Site: [refreshdatalookup:2006][getdatalookup:2006:2:item:name]"));
    }

    @Test
    public void refreshingALookupTakesTheServersRenamedAndNewItems() throws Exception {
        Path parts = data.resolve("lookups/2012.xml");
        Files.writeString(parts, Files.readString(parts).replace("Flow meter", "Flow meter 50 mm")
                .replace("</lookup>", "<item id=\"120\" name=\"Strainer\" uid=\"P-120\"/></lookup>"));

        assertEquals("Parts", Commandhandler.GetInstance(app).ExecuteCommandsAndReplace("Parts[refreshlookup:2012]"));
        List<String> names = new ArrayList<>();
        for (Lookup item : CacheManager.GetInstance(app).Getlookup("2012").getLookupSettings().mlookup)
            names.add(item.getName());
        assertTrue(names.contains("Flow meter 50 mm"));
        assertEquals(1, names.stream().filter(n -> n.startsWith("Flow meter")).count());
        assertTrue(names.contains("Strainer"));
    }

    @Test
    public void theScreensAUserOpensArePushedAsUsageLog() throws Exception {
        tap(home, "Inspection");

        LogQManager.GetInstance(app, client).HandleLogQ();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(waitFor(() -> server.getStore().all("usagelog").toString().contains("\"20\"")));
    }

    @Test
    public void aPushedRefreshOfAllSettingsFetchesOnlyThoseChangedSinceTheLastRefresh() throws Exception {
        String refreshAll = "<c cmd=\"RefreshALL\" imei=\"" + SystemInfo.GetInstance(app).GetImieNo() + "\"/>";
        Commandhandler.GetInstance(app).Execute(refreshAll); // as the push service hands a command in
        assertTrue(waitFor(() -> !FileManager.ReadFile(app, "lu").isEmpty())); // the time of this refresh

        FileManager.RemoveFile(app, "s_1");
        FileManager.RemoveFile(app, "s_3");
        Files.setLastModifiedTime(data.resolve("settings/startup.xml"), FileTime.from(Instant.now()));
        Commandhandler.GetInstance(app).Execute(refreshAll);
        assertTrue(waitFor(() -> !FileManager.ReadFile(app, "s_1").isEmpty()));
        assertEquals("", FileManager.ReadFile(app, "s_3"));
    }
}
