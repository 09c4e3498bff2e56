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
import com.rendatec.imobs.imapp2.StartApp;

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

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server/data"), Files.createTempDirectory("store"));
        startTheApp();
    }

    /** Starts the app as a new process does, keeping its files and databases. */
    protected void startTheApp() throws Exception {
        StartApp.forgetSingletons();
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
