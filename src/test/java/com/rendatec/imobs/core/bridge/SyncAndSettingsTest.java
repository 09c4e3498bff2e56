package com.rendatec.imobs.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.ui.Settings;

import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.forms.LoggedIn;
import com.rendatec.imobs.core.imsyncclient.database.SyncDatabaseHandler;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncAndSettingsTest extends StandIn {

    @Test
    public void theSettingsScreenKeepsTheHostAndSimForTheNextStart() {
        assertEquals("localhost:" + server.getPort(), FileManager.ReadHostFile(app));
        Settings reopened = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("8991000", ((EditText) reopened.findViewById(R.id.editsim)).getText().toString());
        assertEquals("http://localhost:" + server.getPort() + "/imobiwsv2/", imobiClient.ServerJsonUrl);
    }

    @Test
    public void theSyncTheServerEnablesFillsTheTable() throws Exception {
        client.setUserid("1");
        client.GetVersion(app);
        client.InitilizeSync();

        SyncDatabaseHandler db = SyncDatabaseHandler.GetInstance(app, imobiClient.ServerJsonUrl);
        assertTrue(waitFor(() -> server.getStore().all("syncacks").size() == 3));
        Cursor row = db.db.rawQuery("SELECT NAME FROM imsync_sites WHERE ID = ?", new String[]{"2"});
        assertTrue(row.moveToFirst());
        assertEquals("South depot", row.getString(0));
        assertEquals(2, db.SelectSynDetails(1).size());
    }

    /** Serves a copy of the app definition on the same port; the test changes it. */
    private Path serveACopy() throws Exception {
        Path data = LoggedIn.copyOfTheData();
        int port = server.getPort();
        server.stop();
        server = StubServer.start(port, data, Files.createTempDirectory("store"));
        return data;
    }

    @Test
    public void aRowOneColumnShortIsAcknowledgedAsAnErrorOnceAndTheSyncEnds() throws Exception {
        Path sync = serveACopy().resolve("sync.json");
        Files.writeString(sync, Files.readString(sync).replace("\"River pump house\", \"R1\"", "\"River pump house\""));

        client.setUserid("1");
        client.GetVersion(app);
        client.InitilizeSync();
        assertTrue(waitFor(() -> server.getStore().all("syncacks").size() == 3));
        Thread.sleep(1000);
        assertEquals(3, server.getStore().all("syncacks").size());
        assertEquals(5, server.getStore().all("syncacks").get(2).get("status").getAsInt());
    }

    @Test
    public void aTableTheServerWidensAfterARestartTakesTheNewColumn() throws Exception {
        Path sync = serveACopy().resolve("sync.json");
        client.setUserid("1");
        client.GetVersion(app);
        client.InitilizeSync();
        assertTrue(waitFor(() -> server.getStore().all("syncacks").size() == 3));

        Files.writeString(sync, Files.readString(sync).replace("\"version\": 1", "\"version\": 2")
                .replace("[\"NAME\", \"CODE\"], \"datatypes\": [\"TEXT\", \"TEXT\"]", "[\"NAME\", \"CODE\", \"ZONE\"], \"datatypes\": [\"TEXT\", \"TEXT\", \"TEXT\"]")
                .replace("[3, \"River pump house\", \"R1\"]", "[3, \"River pump house\", \"R1\"], [4, \"East depot\", \"E1\", \"Z2\"]"));
        startTheApp();
        client.setUserid("1");
        client.GetVersion(app);
        client.InitilizeSync();
        assertTrue(waitFor(() -> server.getStore().all("syncacks").size() == 4));
        assertEquals(4, server.getStore().all("syncacks").get(3).get("status").getAsInt());
        Cursor row = SyncDatabaseHandler.GetInstance(app, imobiClient.ServerJsonUrl).db.rawQuery("SELECT ZONE FROM imsync_sites WHERE ID = ?", new String[]{"4"});
        assertTrue(row.moveToFirst());
        assertEquals("Z2", row.getString(0));
    }
}
