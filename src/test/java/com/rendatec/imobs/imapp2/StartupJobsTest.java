package com.rendatec.imobs.imapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.authentication.SimAuthFragment;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.forms.LoggedIn;
import com.rendatec.imobs.core.imsyncclient.database.SyncDatabaseHandler;
import com.rendatec.imobs.core.ui.RegisterAuthFragment;
import com.rendatec.imobs.core.ui.Settings;
import com.rendatec.imobs.core.ui.TwoFactorAuthFragment;
import com.rendatec.imobs.core.ui.imobi_menu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The start of the app and its startup, registration and login jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    private StubServer server;
    private Path data;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server/data"), Files.createTempDirectory("store"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server with one file of its data changed. */
    private StubServer serverWith(String file, String from, String to) throws Exception {
        server.stop();
        data = LoggedIn.copyOfTheData();
        String text = Files.readString(data.resolve(file));
        assertTrue(text.contains(from));
        Files.writeString(data.resolve(file), text.replace(from, to));
        return server = StubServer.start(0, data, Files.createTempDirectory("store"));
    }

    /** Logged in as demo, the menu open, its general settings downloaded and the menu resumed twice (its checks run on resume). */
    private ActivityController<imobi_menu> menu() throws Exception {
        Activity main = launch(server.getPort());
        login(main, "demo", "demo123");
        ActivityController<imobi_menu> menu = Robolectric.buildActivity(imobi_menu.class, shadowOf(main).getNextStartedActivity()).setup();
        StartApp.settle(menu.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the version check (general settings) runs 5 s after the menu opens
        StartApp.settle(menu.get());
        for (int i = 0; i < 2; i++) {
            menu.pause().resume();
            StartApp.settle(menu.get());
        }
        return menu;
    }

    private static Activity launch(int port) throws Exception {
        StartApp.prepare(port);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.settle(main);
        return main;
    }

    private static String texts(Activity activity) {
        return String.join("\n", StartApp.texts(activity));
    }

    private static void login(Activity main, String user, String password) throws Exception {
        ((EditText) main.findViewById(200001)).setText(user);
        ((EditText) main.findViewById(200002)).setText(password);
        click(main, "Login");
        StartApp.settle(main);
    }

    private static void click(Activity activity, String text) {
        StartApp.find(activity.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void startShowsTheLoginScreenAndLoginOpensTheMenu() throws Exception {
        Activity main = launch(server.getPort());
        assertTrue(texts(main), texts(main).contains("Sign in"));

        login(main, "demo", "demo123");

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(imobi_menu.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theFirstLoginFillsTheTablesTheServerSyncs() throws Exception {
        menu(); // a fresh install: the general settings (EnableSync 1) come with the version check after the login
        Cursor row = SyncDatabaseHandler.GetInstance(ApplicationProvider.getApplicationContext(), imobiClient.ServerJsonUrl).db
                .rawQuery("SELECT NAME FROM imsync_sites WHERE ID = ?", new String[]{"2"});
        assertTrue(row.moveToFirst());
        assertEquals("South depot", row.getString(0));
    }

    @Test
    public void theSettingsLauncherEntrySetsTheHostTheAppThenCalls() throws Exception {
        Application app = StartApp.prepare(1); // hst.im names a port where nothing listens
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertTrue(app.getPackageManager().queryIntentActivities(launcher, 0).stream()
                .anyMatch(entry -> entry.activityInfo.name.equals(Settings.class.getName())));
        Settings settings = Robolectric.buildActivity(Settings.class, launcher).setup().get();
        ((EditText) settings.findViewById(R.id.edithost)).setText("localhost:" + server.getPort());
        settings.findViewById(R.id.BtnSave).performClick();

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.settle(main);
        assertTrue(texts(main), texts(main).contains("Sign in"));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldGivesTheLoginError() throws Exception {
        Activity main = launch(server.getPort());

        login(main, "demo", "wrong");
        assertTrue(texts(main), texts(main).contains("Invalid user name or password"));
        ShadowDialog.getLatestDialog().dismiss();
        login(main, "", "demo123");
        assertTrue(texts(main), texts(main).contains("Invalid user name or password"));
    }

    @Test
    public void anUnreachableServerGivesTheStartupErrorWithRetry() throws Exception {
        server.stop();
        Activity main = launch(server.getPort());

        assertTrue(texts(main), texts(main).contains("Check your network connection."));
        assertEquals(View.VISIBLE, main.findViewById(com.rendatec.imobs.imapp2.R.id.btnRetry).getVisibility());
    }

    @Test
    public void simLoginOfANewDeviceOpensRegistrationAndTheKeyLogsIn() throws Exception {
        serverWith("app.json", "\"type\": \"login\", \"itemType\": 4", "\"type\": \"login\", \"itemType\": 1");
        MainActivity main = (MainActivity) launch(server.getPort());
        RegisterAuthFragment register = (RegisterAuthFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        WebView web = (WebView) ((ViewGroup) register.requireView().findViewById(R.id.rlreg)).getChildAt(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("MyFunction.onRegister(JSON.stringify({mobile: ") && html.contains("MyFunction.onRegisterKey(JSON.stringify({mobile: m, rkey: "));
        // what the page's Register and Confirm key buttons send through its MyFunction bridge
        RegisterAuthFragment.RegisterJavascriptInterface page = register.new RegisterJavascriptInterface();
        assertEquals("Please enter a valid mobile number", new JSONObject(page.onRegister("{\"mobile\":\"98765x\"}")).getString("Message"));
        assertEquals("0", new JSONObject(page.onRegister("{\"mobile\":\"9876543210\"}")).getString("Success"));
        String key = server.getStore().all("registrations").get(0).get("key").getAsString();
        assertEquals("0", page.onRegisterKey("{\"mobile\":\"9876543210\",\"rkey\":\"0\"}", "9876543210"));
        assertEquals("1", page.onRegisterKey("{\"mobile\":\"9876543210\",\"rkey\":\"" + key + "\"}", "9876543210"));
        StartApp.settle(main);
        assertEquals(imobi_menu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoFactorAsksForTheCodeTheServerSent() throws Exception {
        serverWith("gensettings.json", "\"auth_enabled\": 0, \"auth_interval\": 1", "\"auth_enabled\": 1, \"auth_interval\": 0");
        imobi_menu menu = menu().get();

        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("dialog") instanceof TwoFactorAuthFragment);
        assertEquals(1, server.getStore().all("otps").size());
    }

    @Test
    public void aChangedSimAsksForSimAuthenticationAndWarnsBeforeTheLongCode() throws Exception {
        serverWith("gensettings.json", "\"LongCodeSettings\": {\"issimauthenabled\": 0}", "\"LongCodeSettings\": {\"issimauthenabled\": 1}");
        // the SIM registered by long code was in subscription 7; the phone now has subscription 1
        ApplicationProvider.getApplicationContext().getSharedPreferences("UID", 0).edit().putString("simSlotId", "7").commit();
        imobi_menu menu = menu().get();

        SimAuthFragment sim = (SimAuthFragment) menu.getSupportFragmentManager().findFragmentByTag("sim_auth_fragment");
        sim.requireView().findViewById(R.id.authButton).performClick();
        StartApp.settle(menu);
        // the long-code warning: with an empty queue its closing text
        assertTrue(texts(menu), texts(menu).contains("Standard SMS charges may apply."));
    }

    @Test
    public void settingsRefreshBringsTheChangedLoginScreen() throws Exception {
        serverWith("settings/login.xml", "Sign in", "Sign in");
        Activity main = launch(server.getPort());
        Thread.sleep(1100); // the server sends what changed after the app's last update (to the second)
        Path login = data.resolve("settings/login.xml");
        Files.writeString(login, Files.readString(login).replace("Sign in", "Welcome back"));

        imobiClient.GetInstance(main, null).GetAppSettings(main, true);

        assertTrue(CacheManager.GetInstance(main).GetLoginScreen().contains("Welcome back"));
    }

    @Test
    public void resetPasswordSendsACodeAndChangesThePassword() throws Exception {
        Activity main = launch(server.getPort());
        click(main, "Forgot password?");
        Dialog reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.txtrecoveryLoginName)).setText("demo");
        ((Spinner) reset.findViewById(R.id.recoverySpinner)).setSelection(1);
        ((EditText) reset.findViewById(R.id.txtrecoverMobile)).setText("9000000001");
        reset.findViewById(R.id.btnrecov_ok).performClick();
        StartApp.settle(main);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.llrecoverOTP).getVisibility());

        ((EditText) reset.findViewById(R.id.txtrecoverOTP)).setText(server.getStore().all("resetotps").get(0).get("otp").getAsString());
        ((EditText) reset.findViewById(R.id.txtrecoverpassword)).setText("new123");
        ((EditText) reset.findViewById(R.id.txtrecoverpasswrenter)).setText("new123");
        reset.findViewById(R.id.btnreset_ok).performClick();
        StartApp.settle(main);
        assertTrue(texts(main), texts(main).contains("Your password was changed"));
    }
}
