package com.rendatec.imobs.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.RequestHandler;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBMessage;
import com.rendatec.imobs.core.notification.gcm.GcmMessage;
import com.rendatec.imobs.core.data.IM_Request;
import com.rendatec.imobs.core.data.ResponseData;
import com.rendatec.imobs.core.service.LocationUpdaterService;
import com.rendatec.imobs.core.ui.ctrl.IMobi_Webview;
import com.rendatec.imobs.core.ui.iMobi;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

/**
 * A form screen with a report page (IMobi_Webview) from the server; the page's script calls the
 * "imobi" object the page registers, one call per group of the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends StandIn {

    private iMobi form;
    private WebCommandHandler imobi;

    private void openFormWithReport() throws Exception {
        client.setUserid("1");
        // the form's location tracker binds the app's location service
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdaterService.class),
                Robolectric.buildService(LocationUpdaterService.class).get().onBind(new Intent()));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IMobiWsObject screen = new IMobiWsObject();
        screen.setSettings("<imobi><Screen id=\"6\"><Form type=\"form\" id=\"6\" title=\"Note\"><field dt=\"2\" lbl=\"Name\" fld=\"F1\" p=\"1\"/></Form></Screen></imobi>");
        RequestHandler.GetInstance(from).HandleRequest("navigate", new IM_Request(), screen, from, false, false, false, null, null);
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        Intent started = forResult != null ? forResult.intent : shadowOf(from).getNextStartedActivity();
        form = Robolectric.buildActivity(iMobi.class, started).setup().get();
        IMobi_Webview page = new IMobi_Webview(form, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<webview formid=\"40\"/>"))).getDocumentElement());
        assertTrue(waitFor(() -> shadowOf(page).getJavascriptInterface("imobi") != null));
        imobi = (WebCommandHandler) shadowOf(page).getJavascriptInterface("imobi");
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Inspections"));
    }

    @Test
    public void fieldsAreSetAndReadFromThePage() throws Exception {
        openFormWithReport();
        imobi.SetField("F1", "Asha");
        assertTrue(waitFor(() -> imobi.GetField("F1").equals("Asha")));
        EditText name = (EditText) form.getFieldMap().get("F1").getCtrl()[2];
        assertEquals("Asha", name.getText().toString());
    }

    @Test
    public void thePageReadsLookupsReportsTheWebAndTheDevice() throws Exception {
        openFormWithReport();
        assertEquals("P-102", imobi.GetLookupValue("2012", "uid", "id=102"));
        assertTrue(imobi.RunReport(40, new String[0], "", "").contains("Inspections"));
        imobi.WebGet(imobiClient.ServerJsonUrl + "log", "{\"msg\":\"from the page\"}", "POST", "", "");
        assertTrue(waitFor(() -> server.getStore().all("log").size() == 1));
        assertEquals("from the page", server.getStore().all("log").get(0).get("msg").getAsString());
        assertEquals("35", imobi.GetSdkVersion());
        assertEquals("264.A", imobi.GetVersionCode());
    }

    @Test
    public void thePageKeepsFilesPrefsAndMessagesRunsCommandsAndTalksToTheUser() throws Exception {
        openFormWithReport();
        imobi.SaveFile("note", "pump 3 leaks");
        assertEquals("pump 3 leaks", imobi.ReadFile("note"));
        imobi.SavePrefs("route", "north");
        assertEquals("north", imobi.ReadPrefs("route"));

        int before = DBMessage.GetInstance(app).GetMessages("Info", "", "").size();
        GcmMessage message = new GcmMessage();
        message.setmHeader("Info");
        message.setmMessage("Visit site 2");
        long id = DBMessage.GetInstance(app).InsertMessage("", message);
        imobi.DeleteMessages(String.valueOf(id));
        assertEquals(before, DBMessage.GetInstance(app).GetMessages("Info", "", "").size());

        imobi.ExecuteCommand("8", new String[]{"0", "8", "21"});
        assertNotNull(FileManager.ReadObjectFile(app, "p_21"));

        imobi.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        shadowOf(form).clearNextStartedActivities();
        imobi.Navigate("21");
        assertTrue(waitFor(() -> shadowOf(form).peekNextStartedActivity() != null));
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(iMobi.class.getName(), next.getComponent().getClassName());
        assertEquals("21", ((ResponseData) next.getSerializableExtra("imobi")).getScreenId());
    }
}
