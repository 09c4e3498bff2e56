package com.rendatec.imobs.core.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.rendatec.imobs.core.Imobi_saveQ;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.ui.iMobi;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The save queue: its screen's "Delete all", and the wait the server asks for between saves. */
@RunWith(RobolectricTestRunner.class)
public class SaveQueueTest extends LoggedIn {

    private iMobi openChecks() throws Exception {
        return open(iMobi.class, DialogAndSubFormTest.siteForm(home, "Visit checks"));
    }

    private static void submit(iMobi form, String meter) {
        ((EditText) form.getFieldMap().get("3230").getCtrl()[2]).setText(meter);
        withText(form.findViewById(android.R.id.content), "Save for Visit checks").performClick();
    }

    /** Lets the queue's timer run for the given seconds, giving its thread time to talk to the server. */
    private static void passes(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void normalWait() throws Exception {
        Field delay = SaveManager.class.getDeclaredField("saveDelay");
        delay.setAccessible(true);
        delay.set(null, 10);
    }

    @Test
    public void deleteAllOnTheQueueScreenDropsWhatWasWaiting() throws Exception {
        iMobi form = openChecks();
        int port = server.getPort();
        server.stop();
        submit(form, "7");
        passes(10);
        assertEquals(1, SaveManager.GetInstance(app).getQsize());

        Imobi_saveQ queue = Robolectric.buildActivity(Imobi_saveQ.class).setup().get();
        assertTrue(shadowOf(queue).clickMenuItem(R.id.DeleteAll));
        assertEquals(0, SaveManager.GetInstance(app).getQsize());

        server = StubServer.start(port, Paths.get("stubs/server/data"), Files.createTempDirectory("store"));
        passes(30);
        assertEquals(0, server.getStore().all("submissions").size());
    }

    @Test
    public void theNextSaveWaitsAsLongAsTheServerAsks() throws Exception {
        server.setSaveDelay(60);
        submit(openChecks(), "1");
        passes(20);
        assertEquals(1, server.getStore().all("submissions").size());
        submit(openChecks(), "2");
        passes(20);
        assertEquals(1, server.getStore().all("submissions").size());
        passes(45);
        assertEquals(2, server.getStore().all("submissions").size());
    }
}
