package com.rendatec.imobs.videoCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.gson.JsonObject;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.database.DBImageQ;
import com.rendatec.imobs.core.forms.LoggedIn;
import com.rendatec.imobs.core.ui.ctrl.IMobi_Webview;
import com.rendatec.imobs.core.ui.iMobi;
import com.rendatec.imobs.videoCall.ui.CallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;

import stubserver.CallSignal;

/**
 * Home menu "Call evidence" (screen 22, a screenshot field with videocall="1"), its "Call the office" button
 * (report page 41), the page's call button, and a screenshot tagged during the call into the form's field.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFromTheMenuTest extends LoggedIn {

    @Test
    public void thePagesButtonPlacesTheCallAndATaggedScreenshotReachesTheForm() throws Exception {
        iMobi form = open(iMobi.class, tap(home, "Call evidence"));
        IMobiCtrl screenshots = form.getFieldMap().get("2201");
        withText(form.findViewById(android.R.id.content), "Call the office").performClick();
        iMobi page = open(iMobi.class, next(form));
        IMobi_Webview web = first(page.findViewById(android.R.id.content), IMobi_Webview.class);
        String base = "http://localhost:" + server.getPort();
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("imobi.launchVideoCall('site-call'") && html.contains("submitDataApi: '" + base + CallSignal.SUBMIT + "'"));

        // the user has a network and has let the app draw over other apps
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ShadowSettings.setCanDrawOverlays(true);
        // what the page's button calls
        ((WebCommandHandler) shadowOf(web).getJavascriptInterface("imobi")).launchVideoCall("site-call", new String[]{"office"},
                new String[]{"office-token"}, 1, false, false, false, "{\"showInfoInitiator\":false,\"showInfoReceiver\":false,"
                        + "\"urlInfoInitiator\":\"\",\"urlInfoReceiver\":\"\",\"webviewHeight\":400,\"destination_id\":2,\"submitDataApi\":\""
                        + base + CallSignal.SUBMIT + "\",\"receiveDataApi\":\"" + base + CallSignal.RECEIVE
                        + "\",\"dataApiToken\":\"office\",\"enableApiFcm\":1}");
        Intent call = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());

        // the office accepts and joins (signalled through the stand-in); the screenshot widget shows
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, call).setup();
        VideoCallTest.joins(app);
        assertTrue(waitFor(() -> posted("site-call")));
        assertTrue(waitFor(() -> screen.get().getMaximumAttachmentSize() == 5)); // the field sets no max: the default allows screenshots

        VideoCallTest.tag(screen.get(), "valve 2.png", "valve");

        assertEquals("valve2.png", screenshots.getAttachmentList().get(0).getFileName());
        assertEquals("valve", DBImageQ.GetInstance(app).GetTag(screenshots.getAttachmentList().get(0).getQId()));
        screen.destroy();
    }

    private boolean posted(String meeting) {
        for (JsonObject post : server.getCallSignal().posts())
            if (post.get("meeting_id").getAsString().equals(meeting))
                return true;
        return false;
    }
}
