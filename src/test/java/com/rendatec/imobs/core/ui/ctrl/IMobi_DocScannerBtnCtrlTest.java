package com.rendatec.imobs.core.ui.ctrl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.scanner.ScanActivity;
import com.rendatec.imobs.core.service.LocationUpdaterService;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

/** The document-scan field: its button opens the scanner on a shown form, with the field's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMobi_DocScannerBtnCtrlTest {

    @Test
    public void buttonOpensTheScannerForTheField() throws Exception {
        Application app = (Application) androidx.test.core.app.ApplicationProvider.getApplicationContext();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LocationUpdaterService.class));
        IMobi_controlTest.FormScreen screen = Robolectric.buildActivity(IMobi_controlTest.FormScreen.class).create().start().get();
        IMobiCtrl field = new IMobiCtrl();
        field.setFieldId("2105");
        field.setFormid("21");
        field.setLabel("Scanned documents");
        field.setMaxImageCount(3);
        NamedNodeMap attributes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<field/>"))).getDocumentElement().getAttributes();
        new IMobi_DocScannerBtnCtrl(screen, "2", attributes, "", "Scanned documents", "2105", "", field,
                new FormData("", null), new HashMap<>(), new HashMap<>(), new HashMap<>(), 360f).Create();

        // the form is on screen (started) when the button is pressed
        field.getCtrl()[2].performClick();

        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(3, scan.getIntExtra("max_count", 0));
        assertEquals("Scanned documents", scan.getStringExtra("label"));
    }
}
