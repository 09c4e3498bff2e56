package com.rendatec.imobs.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.rendatec.imobs.core.Commandhandler;
import com.rendatec.imobs.core.Enums.CommandType;
import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.commandhandlers.GCMCommandHandler;
import com.rendatec.imobs.core.data.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push commands and the inline [..] commands, as the push service and the menus hand them in. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest extends StandIn {

    @Test
    public void pushCommandsFetchAndDropAScreen() throws Exception {
        client.setUserid("1");
        GCMCommandHandler push = GCMCommandHandler.GetInstance(app);

        push.HandleCommand("<c cmd=\"RefreshPage\" id=\"21\" imei=\"" + SystemInfo.GetInstance(app).GetImieNo() + "\"/>");
        assertTrue(waitFor(() -> FileManager.ReadObjectFile(app, "p_21") != null));
        assertTrue(((IMobiWsObject) FileManager.ReadObjectFile(app, "p_21")).getSettings().contains("id=\"21\""));

        push.HandleGCMCommands(new String[]{"7,11,21"});
        assertNull(FileManager.ReadObjectFile(app, "p_21"));
    }

    @Test
    public void theVersionCheckRunsTheCommandsPendingForTheDeviceOnce() throws Exception {
        client.setUserid("1");
        JsonObject pending = new JsonObject();
        pending.addProperty("userkey", SystemInfo.GetInstance(app).GetImieNo());
        pending.addProperty("command", "5,8,21"); // RefreshPage 21
        server.getStore().add("commands", pending);

        client.GetVersion(app);
        assertTrue(waitFor(() -> FileManager.ReadObjectFile(app, "p_21") != null));
        assertTrue(server.getStore().all("commands").isEmpty());
    }

    @Test
    public void aPushForAnotherDeviceIsIgnored() throws Exception {
        client.setUserid("1");
        GCMCommandHandler.GetInstance(app).HandleCommand("<c cmd=\"RefreshPage\" id=\"21\" imei=\"other\"/>");
        Thread.sleep(500);
        assertNull(FileManager.ReadObjectFile(app, "p_21"));
    }

    @Test
    public void menuSessionValuesFillTagsUntilCleared() {
        Commandhandler commands = Commandhandler.GetInstance(app);
        Menuitem site = new Menuitem();
        site.setCaption("North depot");
        commands.ExecuteCommands("setsession:site:title", site);

        assertEquals("North depot: 5 pumps", commands.ExecuteCommandsAndReplace("[getsession:site]: [sum:2:3] pumps"));
        commands.ExecuteCommands("clearsession");
        assertEquals(": 2 pumps", commands.ExecuteCommandsAndReplace("[getsession:site]: [sum:2:x] pumps"));
    }

    @Test
    public void commandNamesAreReadWithoutCase() {
        assertEquals(CommandType.RefreshALL, Commandhandler.GetCommand("REFRESHall"));
        assertEquals(CommandType.ClearSession, Commandhandler.GetCommand("clearsession"));
        assertEquals(CommandType.Default, Commandhandler.GetCommand("reboot"));
    }
}
