package com.rendatec.imobs.imapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.ui.RegisterAuthFragment;
import com.rendatec.imobs.core.ui.imobi_menu;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The start of the app and its startup, registration and login jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server/data"), Files.createTempDirectory("store"));
    }

    @After
    public void stopServer() {
        server.stop();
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
        View view = find(activity.getWindow().getDecorView(), text);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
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
        server.stop();
        Path data = Files.createTempDirectory("data");
        Path source = Paths.get("stubs/server/data");
        try (var files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator)
                if (!file.equals(source))
                    Files.copy(file, data.resolve(source.relativize(file).toString()));
        }
        Path app = data.resolve("app.json");
        Files.writeString(app, Files.readString(app).replace("\"type\": \"login\", \"itemType\": 4", "\"type\": \"login\", \"itemType\": 1"));
        server = StubServer.start(0, data, Files.createTempDirectory("store"));
        MainActivity main = (MainActivity) launch(server.getPort());
        RegisterAuthFragment register = (RegisterAuthFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        RegisterAuthFragment.RegisterJavascriptInterface page = register.new RegisterJavascriptInterface();

        String info = SystemInfo.GetInstance(main).GetSystemInfo("9876543210");
        assertEquals("0", new JSONObject(page.onRegister(info)).getString("Success"));
        String key = server.getStore().all("registrations").get(0).get("key").getAsString();
        assertEquals("1", page.onRegisterKey(SystemInfo.GetInstance(main).GetSystemInfo("9876543210", key, false), "9876543210"));
        StartApp.settle(main);
        assertEquals(imobi_menu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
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
