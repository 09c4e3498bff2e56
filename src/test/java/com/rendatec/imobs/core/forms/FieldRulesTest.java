package com.rendatec.imobs.core.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ImageLookupCtrl;
import com.rendatec.imobs.core.ui.iMobi;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Screen 302: field filter and on-change script, web validation, parent/child lookups, auto-save, tags. */
@RunWith(RobolectricTestRunner.class)
public class FieldRulesTest extends LoggedIn {

    private iMobi openChecks() throws Exception {
        return open(iMobi.class, DialogAndSubFormTest.siteForm(home, "Visit checks"));
    }

    private static List<String> items(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            names.add(((Lookup) spinner.getItemAtPosition(i)).getName());
        return names;
    }

    private static List<String> names(List<Lookup> items) {
        List<String> names = new ArrayList<>();
        for (Lookup item : items)
            names.add(item.getName());
        return names;
    }

    @Test
    public void choosingARegionLeavesOnlyItsTownsAndDepotsAndThePickedDepotIsSaved() throws Exception {
        iMobi form = openChecks();
        Spinner region = (Spinner) form.getFieldMap().get("3231").getCtrl()[2];
        Spinner town = (Spinner) form.getFieldMap().get("3232").getCtrl()[2];
        IMobi_ImageLookupCtrl depot = (IMobi_ImageLookupCtrl) form.getFieldMap().get("3233").getIMobi_control();
        region.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> items(town).contains("Seaport") && names(depot.getmItems()).contains("Harbour depot"));
        assertEquals(List.of("-- Town --", "Seaport"), items(town));
        assertEquals(List.of("-- Depot --", "Harbour depot"), names(depot.getmItems()));

        form.getFieldMap().get("3233").getCtrl()[2].performClick();
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.srhresultList);
        withText(picker.getAdapter().getView(1, null, picker), "Harbour depot").performClick();
        withText(form.findViewById(android.R.id.content), "Save for Visit checks").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(waitFor(() -> server.getStore().all("submissions").size() == 1));
        assertTrue(server.getStore().all("submissions").get(0).toString().contains("{\"fieldid\":3233,\"value\":\"32\"}"));
    }

    @Test
    public void theMeterIdKeepsOnlyDigitsAndTheServerPageCanRejectIt() throws Exception {
        iMobi form = openChecks();
        EditText meter = (EditText) form.getFieldMap().get("3230").getCtrl()[2];
        meter.setText("a1b2");
        assertEquals("12", meter.getText().toString());
        WebCommandHandler imobi = form.getWebCommandhandler();
        Field page = WebCommandHandler.class.getDeclaredField("mWebView");
        page.setAccessible(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((WebView) page.get(imobi)).getLastLoadedUrl().endsWith("var _fieldid='3230'; var _listid=''; var _fieldvalue='';var _instance=0;var _fieldText='';checkMeter('12');"));

        imobi.SetError("3230", "Unknown meter");
        withText(form.findViewById(android.R.id.content), "Save for Visit checks").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        MenuAndFormTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.contains("Unknown meter"));
        assertEquals(0, SaveManager.GetInstance(form).getQsize());
    }

    @Test
    public void anUnsentVisitComesBackWhenTheScreenOpensAgain() throws Exception {
        Intent checks = DialogAndSubFormTest.siteForm(home, "Visit checks");
        iMobi form = open(iMobi.class, checks);
        ((EditText) form.getFieldMap().get("3230").getCtrl()[2]).setText("42");
        form.finish();
        iMobi again = open(iMobi.class, checks);
        waitFor(() -> false);
        assertEquals("42", ((EditText) again.getFieldMap().get("3230").getCtrl()[2]).getText().toString());
        List<String> shown = new ArrayList<>();
        MenuAndFormTest.texts(again.findViewById(android.R.id.content), shown);
        assertTrue(shown.contains("Truck"));
    }
}
