package com.rendatec.imobs.core.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.rendatec.imobs.core.InitAPP;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.RequestHandler;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.ui.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * Starts the stand-in server and points the app at it the way a tester does: the debug Settings
 * screen takes the host, then the app initialises as its launcher does.
 */
public abstract class StandIn {

    protected StubServer server;
    protected Context app;
    protected imobiClient client;

    /** Singletons that keep a context or an open database; each test starts as a new process. */
    private static final String[] SINGLETONS = {"database.DatabaseHelper", "database.DBSettings", "database.DBAuthentication",
            "database.DBMessage", "database.DBScreen", "database.DBLookup", "database.DBLog", "database.DBScreenVersionTrack",
            "database.DBFieldVersionTrack", "database.DBUtility", "imsyncclient.database.SyncDatabaseHandler",
            "imsyncclient.imSyncClientManager", "data.settings.GenSettingManager", "data.CacheManager", "data.SaveManager",
            "data.SystemInfo", "data.ws.JSONParser", "data.ws.imobiClient", "Log.LogQManager", "Log.Logger", "Commandhandler",
            "commandhandlers.GCMCommandHandler"};

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server/data"), Files.createTempDirectory("store"));
        startTheApp();
    }

    /** Starts the app as a new process does, keeping its files and databases. */
    protected void startTheApp() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("com.rendatec.imobs.core." + name);
            for (Field field : type.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (field.getType() == type || field.getName().equals("mGenSettings") || field.getName().equals("UserFolder"))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
        }
        app = ApplicationProvider.getApplicationContext();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((EditText) settings.findViewById(R.id.edithost)).setText("localhost:" + server.getPort());
        ((EditText) settings.findViewById(R.id.editsim)).setText("8991000");
        settings.findViewById(R.id.BtnSave).performClick();
        new InitAPP(app).Init("portal.example", "/imobiwsv3", "iMapp 3.0", "", "", "imap", "imap");
        client = imobiClient.GetInstance(app, RequestHandler.GetInstance(app), true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds or five seconds pass. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
