package com.rendatec.imobs.core.forms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.InitAPP;
import com.rendatec.imobs.core.RequestHandler;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.ui.iMobi;
import com.rendatec.imobs.core.ui.imobi_menu;
import com.rendatec.imobs.imapp2.StartApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** The stand-in server and the app pointed at it (files/settings/hst.im), user "demo" logged in. */
public abstract class LoggedIn {

    protected StubServer server;
    protected Context app;
    protected imobiClient client;
    /** The screen the login opened (the home menu). */
    protected Intent home;

    @Before
    public void logIn() throws Exception {
        server = StubServer.start(0, data(), Files.createTempDirectory("store"));
        app = StartApp.prepare(server.getPort()); // a fresh process, pointed at the server by hst.im
        new InitAPP(app).Init("portal.example", "/imobiwsv3", "iMapp 3.0", "", "", "imap", "imap");
        AppBase.isRequested = true; // no GPS prompt: Play services do not run here
        client = imobiClient.GetInstance(app, RequestHandler.GetInstance(app), true);
        client.InilizeUrl();
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        client.LoginByUserName(start, "demo", "demo123", false, false);
        home = shadowOf(start).getNextStartedActivity();
        client.GetVersion(app);
    }

    /** The app definition the server serves; a test may serve a copy it changes. */
    protected Path data() throws Exception {
        return Paths.get("stubs/server/data");
    }

    /** A copy of the app definition in a new folder, which a test changes as an admin would; files keep their times (the server dates settings by them). */
    public static Path copyOfTheData() throws Exception {
        Path from = Paths.get("stubs/server/data"), data = Files.createTempDirectory("data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator)
                if (!file.equals(from))
                    Files.copy(file, data.resolve(from.relativize(file).toString()), StandardCopyOption.COPY_ATTRIBUTES);
        }
        return data;
    }

    @After
    public void stopServer() {
        server.stop();
        AppBase.isRequested = false;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the activity started, waiting up to five seconds for it. */
    protected static Intent next(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Taps a menu item (scrolled into view if it is below the screen) and gives the screen it starts. */
    protected static Intent tap(Intent menuScreen, String name) throws Exception {
        imobi_menu menu = open(imobi_menu.class, menuScreen);
        ListView items = first(menu.findViewById(android.R.id.content), ListView.class);
        View item = withText(items, name);
        if (item == null) {
            items.setSelection(items.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            item = withText(items, name);
        }
        items.performItemClick((View) item.getParent(), items.getPositionForView(item), 0);
        return next(menu);
    }

    /** Fills the inspection form's mandatory fields, submits it and gives what the server received. */
    protected String submitted(iMobi form) throws Exception {
        ((EditText) form.getFieldMap().get("2001").getCtrl()[2]).setText("Ann");
        form.getFieldMap().get("2006").SetFieldValue("1");
        withText(form.findViewById(android.R.id.content), "Submit").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(waitFor(() -> server.getStore().all("submissions").size() == 1));
        return server.getStore().all("submissions").get(0).toString();
    }

    /** Runs the main looper until the condition holds or five seconds pass. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** The first view of the type under the given one, depth first. */
    protected static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The text view showing exactly this text under the given one. */
    protected static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
