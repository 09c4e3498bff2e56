package com.rendatec.imobs.core.bridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rendatec.imobs.core.commandhandlers.GCMCommandHandler;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogsTest extends StandIn {

    @Test
    public void aDeviceLogIsQueuedAndPushedToTheServer() throws Exception {
        client.setUserid("1");
        GCMCommandHandler.GetInstance(app).PushCurrentDeviceInfo("Support request", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(waitFor(() -> server.getStore().all("log").size() == 1));
        assertTrue(server.getStore().all("log").get(0).toString().contains("Support request"));
    }
}
