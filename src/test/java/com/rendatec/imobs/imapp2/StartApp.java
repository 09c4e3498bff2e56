package com.rendatec.imobs.imapp2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.service.LocationUpdaterService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSubscriptionManager;

import stubserver.StubServer;

/**
 * Runs the program in its host: the stand-in server (started here, or a running one named by
 * -Dport), files/settings/hst.im pointing at it, the permissions a user grants, then the launcher
 * activity as Android starts it. Prints the texts of the settled screen and writes target/screen.png;
 * on the login screen it logs in (-Duser/-Dpassword, else the first user of the server's users.json)
 * and shows the next screen the same way (target/screen-2.png).
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        String port = System.getProperty("port", "");
        StubServer server = port.isEmpty() ? StubServer.start(0, Paths.get("stubs/server/data"), Files.createTempDirectory("imobi-store")) : null;
        Application app = prepare(server != null ? server.getPort() : Integer.parseInt(port));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle(screen);
        show(screen, "target/screen.png");

        View login = find(screen.getWindow().getDecorView(), "Login");
        if (login != null && screen.findViewById(200001) instanceof EditText) {
            String user = System.getProperty("user"), password = System.getProperty("password");
            if (user == null) {
                JsonObject first = firstUserWithPassword();
                user = first.get("login").getAsString();
                password = first.get("password").getAsString();
            }
            System.out.println("== logging in as " + user);
            ((EditText) screen.findViewById(200001)).setText(user);
            ((EditText) screen.findViewById(200002)).setText(password);
            login.performClick();
            settle(screen);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null)
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle(screen);
            show(screen, "target/screen-2.png");
        }
        if (server != null)
            server.stop();
    }

    /** The host as a user's phone: hst.im naming the server, permissions granted, mock locations off, a SIM, bindable services. */
    public static Application prepare(int port) throws Exception {
        forgetSingletons();
        Application app = ApplicationProvider.getApplicationContext();
        File host = new File(app.getFilesDir(), "files/settings/hst.im");
        host.getParentFile().mkdirs();
        Files.write(host.toPath(), ("localhost:" + port).getBytes(StandardCharsets.UTF_8));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.VIBRATE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        // mock locations as a phone has them for an app that is not the chosen mock-location app:
        // the old setting reads "0" and the app-op is off
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), null, AppOpsManager.MODE_ERRORED);
        // a phone with one SIM in slot 0
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId("8991000000000000001").buildSubscriptionInfo());
        // a bound service hands its binder to the caller, as Android does
        LocationUpdaterService location = Robolectric.buildService(LocationUpdaterService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdaterService.class), location.onBind(null));

        return app;
    }

    /** A fresh process: the app's singletons (and the contexts they hold) from an earlier run in this JVM are dropped. */
    public static void forgetSingletons() throws Exception {
        String core = "com.rendatec.imobs.core.";
        String[] names = ("Commandhandler IMobiApp Log.LogQManager Log.Logger RequestHandler Util.Date.DateManager Util.FileManager "
                + "WebCommandHandler commandhandlers.GCMCommandHandler data.CacheManager data.ImobiConnectionManager data.Menudata "
                + "data.SaveManager data.ScreenQueueManager data.SystemInfo data.settings.GenSettingManager data.ws.JSONParser "
                + "data.ws.imobiClient database.DBAuthentication database.DBFieldVersionTrack database.DBGPSInfo database.DBGeoTrack "
                + "database.DBGeofence database.DBImageQ database.DBLock database.DBLog database.DBLookup database.DBMessage "
                + "database.DBScreen database.DBScreenVersionTrack database.DBSettings database.DBSubListLookup database.DBUtility "
                + "database.DatabaseHelper imsyncclient.SyncManager imsyncclient.imSyncClientManager imsyncclient.database.SyncDatabaseHandler location.GeoTracker location.imobi_LocationListenerV2 "
                + "notification.IM_NotificationManager session.SessionHandler sms.SMSListener ui.ProcessStatusUpdater").split(" ");
        for (String name : names) {
            Class<?> type = Class.forName(core + name);
            for (Field field : type.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && (field.getType() == type || field.getName().equals("mGenSettings") || field.getName().equals("UserFolder")
                        || field.getName().equals("mGPSStatusEventList") || field.getName().equals("mConnectionStatusList") || field.getName().equals("mcurrentBestLocation"))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
        }
        for (String field : new String[] {"client", "cacheManager"}) {
            Field f = AppBase.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static JsonObject firstUserWithPassword() throws Exception {
        for (JsonElement user : JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/users.json"))).getAsJsonArray())
            if (!user.getAsJsonObject().get("password").getAsString().isEmpty())
                return user.getAsJsonObject();
        throw new IllegalStateException("no user with a password in users.json");
    }

    /** Runs the main looper and waits for background work until nothing changes for 2 s (at most 60 s). */
    public static void settle(Activity activity) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60000, quietSince = System.currentTimeMillis();
        String last = "";
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            String now = String.join("\n", texts(activity)) + pool.getActiveCount();
            if (!now.equals(last) || pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 2000) {
                return;
            }
        }
    }

    private static View top(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("-- dialog --");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!value.isEmpty())
                texts.add(value);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void show(Activity activity, String png) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(activity))
            System.out.println("  " + text);
        View view = top(activity);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png);
    }
}
