package com.rendatec.imobs.core.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.location.Location;
import android.location.LocationManager;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.SupportMapFragment;
import com.rendatec.imobs.core.IMobi_AutoStart;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.ResponseData;
import com.rendatec.imobs.core.ui.IMobiMapBusinessActivity;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.database.DBGeoTrack;
import com.rendatec.imobs.core.database.DBGeofence;
import com.rendatec.imobs.core.service.LocationUpdaterService;
import com.rendatec.imobs.core.ui.UiScreensTest;
import com.rendatec.imobs.core.commandhandlers.GCMCommandHandler;
import com.rendatec.imobs.core.data.Menudata;
import com.rendatec.imobs.core.data.imAuthData;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.database.DBMessage;
import com.rendatec.imobs.core.notification.fcm.IMobiFCMService;
import com.rendatec.imobs.core.notification.gcm.GcmIntentService;
import com.rendatec.imobs.core.service.ImobiSchedulerWorkManager;
import com.rendatec.imobs.core.sms.SMSListener;
import com.rendatec.imobs.core.ui.IMFlashActivity;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBAuthentication;
import com.rendatec.imobs.core.service.IMobi_Service;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ServiceController;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import stubserver.StubServer;

/**
 * The location jobs, each from its start. Play services has no service behind it here, so fused
 * updates are off and fixes come through LocationManager from Robolectric's location shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server/data"), Files.createTempDirectory("store"));
        imobiClient.ServerJsonUrl = "http://localhost:" + server.getPort() + "/imobiwsv2/";
        imobiClient.Domain = "imap";
        imobiClient.setUserid("1");
        JSONParser.setAppContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        imobi_LocationListenerV2.enableFused = "false";
        // screens bind GeoTracker's location service
        LocationUpdaterService location = Robolectric.setupService(LocationUpdaterService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdaterService.class), location.onBind(null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void theBackgroundServiceStoresFixesAndUploadsThemToTheServer() throws Exception {
        // the general settings the app keeps from the server's version reply (GPS push every 15 s)
        JSONParser.GetInstance(app).JsonVersion("", "", "");
        DBAuthentication.GetInstance(app).InsertAuthentication(new imAuthData(1, "imei", "555", "sim"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");

        imobi_LocationListenerV2.GetInstanceV2(app, true);
        ServiceController<IMobi_Service> service = Robolectric.buildService(IMobi_Service.class).create().startCommand(0, 1);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 12.5, 77.1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await(() -> !server.getStore().all("gps").isEmpty());
        String sent = server.getStore().all("gps").toString();
        service.destroy();
        assertTrue(sent, sent.contains("12.5"));
    }

    @Test
    public void bootStartsTheServiceAndSchedulesTheWorkerThatRestartsIt() throws Exception {
        JSONParser.GetInstance(app).JsonVersion("", "", "");
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        new IMobi_AutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(IMobi_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("imobi_scheduler").get().size());

        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new ImobiSchedulerWorkManager(app, params).doWork());
        assertEquals(IMobi_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anSmsCommandUnlocksALookupItemOutOfRange() throws Exception {
        // deliver PDU (UCS-2) from 5551234, text "imobi:[14,L9,7]" (unlock item 7 of lookup L9)
        byte[] pdu = java.util.HexFormat.of().parseHex("00040781551532F40008621012210000001E0069006D006F00620069003A005B00310034002C004C0039002C0037005D");
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
        new SMSListener().onReceive(app, sms);

        Menudata.GetInstance().setFieldid("L9");
        Node lookup = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<l><i id=\"7\" name=\"Far\" lat=\"1\" long=\"1\"/></l>"))).getDocumentElement();
        assertTrue(Menudata.GetInstance().GetListItems(null, lookup, 12.5, 77.1, "", "", "").get_menuitem().get(0).isInRange());
    }

    @Test
    public void aTemplatedPushIsStoredNotifiedAndFlashed() throws Exception {
        JSONParser.GetInstance(app).JsonVersion("", "", "");
        assertNotNull(GenSettingManager.GetInstance(app).GetDBGenSettings().getGcmMessage().getTemplates().get("crm"));
        RemoteMessage push = new RemoteMessage.Builder("server").addData("ownr", "crm").addData("title", "Info")
                .addData("sender", "Dispatch").addData("text", "Gate 4 closed").addData("alert", "1").build();
        // the handler is a process singleton; a fresh one takes this test's application
        ReflectionHelpers.setStaticField(GCMCommandHandler.class, "mGCMCommandHandler", null);
        Robolectric.setupService(IMobiFCMService.class).onMessageReceived(push);

        assertEquals("Gate 4 closed", DBMessage.GetInstance(app).GetMessages("Info", "Dispatch", "").get(0).getAsString("MESSAGE"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Gate 4 closed", shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())));
        Intent flash = shadowOf(app).getNextStartedActivity();
        assertEquals(IMFlashActivity.class.getName(), flash.getComponent().getClassName());
        Robolectric.buildActivity(IMFlashActivity.class, flash).setup();
    }

    @Test
    public void aNewPushTokenIsSavedForTheServer() {
        Robolectric.setupService(IMobiFCMService.class).onNewToken("tok-2");
        assertEquals("tok-2", app.getSharedPreferences("GCM_DEMO", Context.MODE_PRIVATE).getString("registration_id", ""));
    }

    @Test
    public void geofenceTimesInAndOutAreSentByTheSaveQueue() throws Exception {
        Geofence fence = new Geofence.Builder().setRequestId("L5-3").setCircularRegion(12.5, 77.1, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        IMobiGeofenceTransIntentService service = Robolectric.setupService(IMobiGeofenceTransIntentService.class);
        for (int transition : new int[]{Geofence.GEOFENCE_TRANSITION_ENTER, Geofence.GEOFENCE_TRANSITION_EXIT})
            service.onHandleIntent(new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                    .putExtra("com.google.android.location.intent.extra.geofence_list", fences));
        assertEquals(2, DBGeofence.GetInstance(app).GetGeoFences(2).size());

        SaveManager.GetInstance(app);
        new Handler(Looper.getMainLooper()).post(SaveManager.saveRunnable);
        await(() -> !server.getStore().all("timespent").isEmpty());
        assertTrue(server.getStore().all("timespent").get(0).toString().contains("L5-3"));
        await(() -> DBGeofence.GetInstance(app).GetGeoFences(2).isEmpty());
    }

    @Test
    public void aRouteIsTrackedPausedResumedSavedAndUploadedFromTheBridge() throws Exception {
        UiScreensTest.Host page = Robolectric.buildActivity(UiScreensTest.Host.class).setup().get();
        WebCommandHandler bridge = new WebCommandHandler(page);
        bridge.StartRouteAudit(7, 10);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 12.5, 77.1));
        DBGeoTrack track = DBGeoTrack.GetInstance(app);
        await(() -> track.GetGPSInfos().size() > 1);
        // the thread that took each fix from the updater service ends with it
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("LocationReceiver")));
        // back in the app, the track is rebuilt from its rows and the next row takes the next sequence
        String next = GeoTracker.GetInstance(app).GetTrackInfo().getmSeqId();
        bridge.OnUserBack();
        assertEquals(next, GeoTracker.GetInstance(app).GetTrackInfo().getmSeqId());
        bridge.PauseRoute();
        // ResumeRoute's argument is the distance from the last point within which the route resumes
        assertTrue(bridge.ResumeRoute(7));
        bridge.StopRouteAudit(7);
        GeoTracker.GetInstance(app).UploadTrackInfo();
        assertFalse(server.getStore().all("trackinfo").isEmpty());
        // each row carries the route's track type (1)
        JsonObject sent = server.getStore().all("trackinfo").get(0).getAsJsonObject("data");
        assertEquals("1", sent.getAsJsonArray("locations").get(0).getAsJsonArray().get(4).getAsString());
    }

    @Test
    public void aSavedRouteIsSentByTheSaveQueueWithItsType() throws Exception {
        SaveManager.GetInstance(app); // the save loop's first pass runs at once, while the route is driven
        UiScreensTest.Host page = Robolectric.buildActivity(UiScreensTest.Host.class).setup().get();
        imobiClient.ServerJsonUrl = "http://localhost:" + server.getPort() + "/imobiwsv2/"; // a first client reads the host again
        WebCommandHandler bridge = new WebCommandHandler(page);
        bridge.StartRouteAudit(8, 10);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        GeoTracker tracker = GeoTracker.GetInstance(app);
        String start = tracker.GetTrackInfo().getmSeqId();
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 12.5, 77.1));
        await(() -> !tracker.GetTrackInfo().getmSeqId().equals(start)); // a row was logged
        String rows = tracker.GetTrackInfo().getmSeqId();
        Location later = fix(LocationManager.GPS_PROVIDER, 12.5002, 77.1); // 22 m on, a minute later
        later.setTime(later.getTime() + 60000);
        later.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + 60_000_000_000L);
        shadowOf(lm).simulateLocation(later);
        await(() -> !tracker.GetTrackInfo().getmSeqId().equals(rows));
        bridge.SaveRouteAudit(8, 10);
        bridge.StopRouteAudit(8);

        new Handler(Looper.getMainLooper()).post(SaveManager.saveRunnable);
        await(() -> server.getStore().all("trackinfo").stream().anyMatch(t -> t.getAsJsonObject("data").get("command").getAsInt() == 1));
        JsonObject saved = server.getStore().all("trackinfo").stream().map(t -> t.getAsJsonObject("data"))
                .filter(d -> d.get("command").getAsInt() == 1).findFirst().get();
        assertEquals(8, saved.get("Refid").getAsInt());
        assertEquals(1, saved.get("TrackType").getAsInt());
    }

    @Test
    public void theMapScreenHostsTheMapOfItsScreen() {
        ResponseData screen = new ResponseData();
        screen.setScreenId("7");
        screen.setData("<Screen id=\"7\" type=\"gmap\"><search><field dt=\"16\" id=\"L1\"/></search></Screen>");
        IMobiMapBusinessActivity map = Robolectric.buildActivity(IMobiMapBusinessActivity.class,
                new Intent(app, IMobiMapBusinessActivity.class).putExtra("imobi", screen)).setup().get();
        // the places come in onMapReady, which needs Play services
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.rlmap) instanceof SupportMapFragment);
    }
}
