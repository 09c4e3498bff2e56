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
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.IM_Request;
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
}
