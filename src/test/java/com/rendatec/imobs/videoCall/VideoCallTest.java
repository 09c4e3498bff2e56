package com.rendatec.imobs.videoCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.database.DBImageQ;
import com.rendatec.imobs.core.ui.iMobi;
import com.rendatec.imobs.core.ui.ctrl.IMobi_AttachmentBtnCtrl;
import com.rendatec.imobs.videoCall.dialogs.ScreenShotDialog;
import com.sample.jitsi.model.UserList;
import com.rendatec.imobs.core.database.DBAuthentication;
import com.rendatec.imobs.core.notification.fcm.IMobiFCMService;
import com.rendatec.imobs.core.service.LocationUpdaterService;
import com.rendatec.imobs.core.ui.UiScreensTest;
import com.rendatec.imobs.videoCall.services.VideoCallReceiver;
import com.rendatec.imobs.videoCall.services.VideoCallService;
import com.rendatec.imobs.videoCall.ui.CallActivity;
import com.sample.jitsi.utils.Constants;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;
import org.xml.sax.InputSource;

import stubserver.CallSignal;
import stubserver.StubServer;

/**
 * Video calls: signalling goes to the stand-in server's call endpoints (enableApiFcm 1), which the
 * call service posts dispositions to and polls.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private StubServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server/data"), Files.createTempDirectory("store"));
        base = "http://localhost:" + server.getPort();
        Constants.INSTANCE.setOldVersionDetected(false);
        Constants.INSTANCE.setAcceptTriggered(false);
        Constants.INSTANCE.setRejectTriggered(false);
        // the page's GeoTracker binds the location service
        LocationUpdaterService location = Robolectric.setupService(LocationUpdaterService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdaterService.class), location.onBind(null));
    }

    @After
    public void stopServer() {
        VideoCallService.isRunning = false;
        server.stop();
    }

    private String extra() {
        return "{\"source_id\":\"11\",\"destination_id\":\"22\",\"submitDataApi\":\"" + base + CallSignal.SUBMIT
                + "\",\"receiveDataApi\":\"" + base + CallSignal.RECEIVE + "\",\"dataApiToken\":\"tok\",\"enableApiFcm\":1}";
    }

    /** Runs the main looper until the condition holds (the requests run on their own threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean posted(String meeting, int disposition) {
        for (JsonObject post : server.getCallSignal().posts())
            if (post.get("meeting_id").getAsString().equals(meeting) && post.get("disposition").getAsInt() == disposition)
                return true;
        return false;
    }

    private Intent startedCallService() {
        Intent service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(VideoCallService.class.getName()))
            service = shadowOf(app).getNextStartedService();
        return service;
    }

    private void pollOnce() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void aPageCallsAndTheCalleesAcceptReachesTheCallScreen() throws Exception {
        UiScreensTest.Host page = Robolectric.buildActivity(UiScreensTest.Host.class).setup().get();
        DBAuthentication.GetInstance(page).InsertUserInfo("11", "me", "555");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ShadowSettings.setCanDrawOverlays(true);

        String details = "{\"showInfoInitiator\":false,\"showInfoReceiver\":false,\"urlInfoInitiator\":\"\",\"urlInfoReceiver\":\"\","
                + "\"webviewHeight\":400,\"destination_id\":22,\"submitDataApi\":\"" + base + CallSignal.SUBMIT + "\",\"receiveDataApi\":\""
                + base + CallSignal.RECEIVE + "\",\"dataApiToken\":\"tok\",\"enableApiFcm\":1}";
        new WebCommandHandler(page).launchVideoCall("room8", new String[]{"callee"}, new String[]{"tokCallee"}, 1, false, false, false, details);
        Intent call = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());

        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, call).setup();
        Intent service = startedCallService();
        Robolectric.buildService(VideoCallService.class, service).create().startCommand(0, 1);
        await(() -> posted("room8", 1));

        // the callee's device answers
        JsonObject accept = new JsonObject();
        accept.addProperty("meeting_id", "room8");
        accept.addProperty("disposition", 4);
        server.getCallSignal().post(accept);
        pollOnce();
        await(Constants.INSTANCE::isAcceptTriggered);
        screen.destroy();
    }

    /** The push that announces a call from the caller's device; the service it starts rings. */
    private Intent ring() throws Exception {
        RemoteMessage push = new RemoteMessage.Builder("caller").addData("status_io", "incoming").addData("userName", "caller")
                .addData("inviterToken", "tokCaller").addData("meeting_room_id", "room9").addData("meetingType", "video")
                .addData("member_count", "single").addData("webviewHeight", "400").addData("source_id", "11")
                .addData("destination_id", "22").addData("video_call_extra_data", extra()).build();
        Robolectric.setupService(IMobiFCMService.class).onMessageReceived(push);
        Intent service = startedCallService();
        Robolectric.buildService(VideoCallService.class, service).create().startCommand(0, 1);
        await(() -> posted("room9", 3));
        return service;
    }

    @Test
    public void anIncomingCallRingsIsAcceptedAndItsTimesReachTheForm() throws Exception {
        UiScreensTest.Host form = Robolectric.buildActivity(UiScreensTest.Host.class).setup().get();
        EventBus.getDefault().register(new WebCommandHandler(form));
        Intent service = ring();

        new VideoCallReceiver().onReceive(app, new Intent().putExtra("type", "ACCEPT_CALL").putExtra("data", service.getExtras()));
        Intent call = shadowOf(app).getNextStartedActivity();
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, call).setup();
        await(() -> posted("room9", 4));

        new VideoCallReceiver().onReceive(app, new Intent().putExtra("type", "HANGUP_CALL"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        assertFalse(form.ReadPreferences("VIDEOCALL_END").isEmpty());
        screen.destroy();
    }

    @Test
    public void rejectingFromTheNotificationTellsTheCaller() throws Exception {
        Intent service = ring();
        new VideoCallReceiver().onReceive(app, new Intent().putExtra("type", "REJECT_CALL")
                .putExtra("data", service.getExtras()).putExtra("inviterToken", "tokCaller"));
        await(() -> posted("room9", 5));
    }

    @Test
    public void aScreenshotTaggedDuringACallIsAttachedToTheFormsField() throws Exception {
        iMobi form = Robolectric.buildActivity(iMobi.class).get();
        IMobiCtrl field = new IMobiCtrl();
        field.setFieldId("A1");
        new IMobi_AttachmentBtnCtrl(form, "2", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<f videocall=\"1\"/>"))).getDocumentElement().getAttributes(),
                "", "Photos", "A1", "", field, new FormData("", null), new HashMap<>(), new HashMap<>(), new HashMap<>(), 360f);

        ArrayList<UserList> callee = new ArrayList<>();
        callee.add(new UserList("callee", "tokCallee"));
        Intent outgoing = new Intent(app, CallActivity.class).putExtra("meetingType", "video").putExtra("member_count", "single")
                .putExtra("meeting_room_id", "room7").putExtra("user_tokens", callee).putExtra("userName", "me")
                .putExtra("CURRENT_USER_NAME", "me").putExtra("status_io", "outgoing").putExtra("fcm_token", "tokMe")
                .putExtra("isScreenShot", 1).putExtra("video_call_extra_data", extra());
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, outgoing).setup();
        CallActivity call = screen.get();
        // the callee accepts and joins: the meeting and its screenshot widget show
        joins(app);

        tag(call, "shot 1.png", "meter");

        assertEquals("shot1.png", field.getAttachmentList().get(0).getFileName());
        assertEquals("meter", DBImageQ.GetInstance(app).GetTag(field.getAttachmentList().get(0).getQId()));
        screen.destroy();
    }

    /** The other side accepts the call and joins the meeting, as the signalling broadcasts it. */
    static void joins(Context app) {
        LocalBroadcastManager calls = LocalBroadcastManager.getInstance(app);
        calls.sendBroadcast(new Intent("call.response.intent").putExtra("status_io", "receiver_call_accepted"));
        shadowOf(Looper.getMainLooper()).idle();
        calls.sendBroadcast(new Intent("call.response.intent").putExtra("status_io", "status_destination_joined"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tags a screenshot of the call: the capture itself needs a real display (MediaProjection), so the captured file is shown for tagging. */
    static void tag(CallActivity call, String file, String tag) throws Exception {
        File shot = new File(call.getFilesDir(), file);
        Files.write(shot.toPath(), new byte[]{1});
        ScreenShotDialog dialog = new ScreenShotDialog();
        dialog.setImagePreview(shot.getPath());
        dialog.setCallActivityView(call.findViewById(android.R.id.content));
        dialog.show(call.getSupportFragmentManager(), "ModalBottomSheet");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.getView().findViewById(R.id.edtTag)).setText(tag);
        dialog.getView().findViewById(R.id.submitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
