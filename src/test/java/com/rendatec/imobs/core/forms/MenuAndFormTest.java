package com.rendatec.imobs.core.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.location.LocationJobsTest;
import com.rendatec.imobs.core.ui.IMobiLookUpActivity;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DropDown;
import com.rendatec.imobs.core.ui.iMobi;
import com.rendatec.imobs.core.ui.imobi_menu;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MenuAndFormTest extends LoggedIn {

    static void texts(View view, List<String> out) {
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    private iMobi openInspection() throws Exception {
        return open(iMobi.class, tap(home, "Inspection"));
    }

    @Test
    public void theHomeMenuListsItsItemsAndOpensTheFormWithEveryControl() throws Exception {
        imobi_menu menu = open(imobi_menu.class, home);
        List<String> items = new ArrayList<>();
        texts(menu.findViewById(android.R.id.content), items);
        assertTrue(items.containsAll(List.of("Home", "Inspection", "Find a part", "Messages", "Exit")));

        iMobi form = openInspection();
        List<String> shown = new ArrayList<>();
        texts(form.findViewById(android.R.id.content), shown);
        assertEquals("20", form.getScreenid());
        assertEquals(20, form.getFieldMap().size());
        assertTrue(shown.containsAll(List.of("*Inspector", "*Site", "-- Select site --", "Good", "First aid kit",
                "Overall rating", "OFF", "-- Select part --", "Pump", "-- How many pumps --", "Submit",
                "Fill in one inspection per visit.", "Latitude", "Longitude")));
    }

    @Test
    public void pickingASiteLeavesOnlyItsAreas() throws Exception {
        iMobi form = openInspection();
        form.getFieldMap().get("2006").getCtrl()[2].performClick();
        ListView sites = ShadowDialog.getLatestDialog().findViewById(R.id.srhresultList);
        View south = sites.getAdapter().getView(2, null, sites);
        assertEquals("South depot", ((Lookup) south.getTag()).getName());
        sites.performItemClick(south, 2, 0);
        IMobi_DropDown area = (IMobi_DropDown) form.getFieldMap().get("2007").getIMobi_control();
        waitFor(() -> area.getmItems().size() == 3);
        List<String> areas = new ArrayList<>();
        for (Lookup each : area.getmItems())
            areas.add(each.getName());
        assertEquals(List.of("-- Select area --", "Loading bay", "Office"), areas);
    }

    @Test
    public void anEmptyMandatoryFieldIsMarkedAndNothingIsQueued() throws Exception {
        iMobi form = openInspection();
        withText(form.findViewById(android.R.id.content), "Submit").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText inspector = (EditText) form.getFieldMap().get("2001").getCtrl()[2];
        assertEquals("This field is mandatory!", inspector.getError().toString());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(0, SaveManager.GetInstance(form).getQsize());
    }

    @Test
    public void aFilledFormGoesThroughTheQueueToTheServer() throws Exception {
        iMobi form = openInspection();
        ((EditText) form.getFieldMap().get("2001").getCtrl()[2]).setText("Ann");
        form.getFieldMap().get("2006").SetFieldValue("1");
        withText(form.findViewById(android.R.id.content), "Submit").performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your data has been successfully added into queue!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(waitFor(() -> server.getStore().all("submissions").size() == 1));
        String sent = server.getStore().all("submissions").get(0).toString();
        assertTrue(sent.contains("{\"fieldid\":2001,\"value\":\"Ann\"}"));
        assertTrue(sent.contains("{\"fieldid\":2006,\"value\":\"1\"}"));
    }

    @Test
    public void theEquipmentTypePickerShowsItsItemsByTheTemplateAndTheChoiceIsSubmitted() throws Exception {
        iMobi form = openInspection();
        form.getFieldMap().get("2014").getCtrl()[2].performClick();
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.srhresultList);
        assertEquals(3, picker.getAdapter().getCount());
        withText(picker.getAdapter().getView(1, null, picker), "Valve").performClick();
        assertTrue(submitted(form).contains("{\"fieldid\":2014,\"value\":\"2\"}"));
    }

    @Test
    public void issuesFoundOffersItsFirstIssueAndTheCheckedIssueIsSubmitted() throws Exception {
        iMobi form = openInspection();
        form.getFieldMap().get("2010").getCtrl()[2].performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView rows = picker.findViewById(R.id.srhresultList);
        assertEquals("Leak", ((Lookup) rows.getAdapter().getItem(1)).getName());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        picker.findViewById(R.id.okButton).performClick();
        assertTrue(submitted(form).contains("{\"fieldid\":2010,\"value\":[\"1\"]}"));
    }

    @Test
    public void aSubmitWhileTheServerIsDownStaysQueuedAndIsSentLater() throws Exception {
        iMobi form = openInspection();
        ((EditText) form.getFieldMap().get("2001").getCtrl()[2]).setText("Ann");
        form.getFieldMap().get("2006").SetFieldValue("1");
        int port = server.getPort();
        server.stop();
        withText(form.findViewById(android.R.id.content), "Submit").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> false);
        assertEquals(1, SaveManager.GetInstance(form).getQsize());

        server = StubServer.start(port, Paths.get("stubs/server/data"), Files.createTempDirectory("store"));
        for (int i = 0; i < 30 && server.getStore().all("submissions").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitFor(() -> !server.getStore().all("submissions").isEmpty());
        }
        assertEquals(1, server.getStore().all("submissions").size());
    }

    @Test
    public void aFormSavedWestOfGreenwichAndSouthOfTheEquatorSendsItsOwnPosition() throws Exception {
        iMobi form = openInspection();
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(LocationJobsTest.fix(LocationManager.GPS_PROVIDER, -33.87, -70.65));
        assertTrue(waitFor(() -> imobiClient.getLongitude() == -70.65));
        String sent = submitted(form);
        assertTrue(sent, sent.contains("\"lat\":\"-33.87\"") && sent.contains("\"lng\":\"-70.65\""));
    }

    @Test
    public void aPumpRowTakenAwayIsNotSent() throws Exception {
        iMobi form = openInspection();
        Spinner pumps = (Spinner) form.getFieldMap().get("2015").getCtrl()[2];
        pumps.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (int row = 1; row <= 2; row++)
            ((EditText) form.getSubFormHastable().get("22").GetSubFormControl(row).getmFeldMap().get("2201").getCtrl()[2]).setText("Pump " + row);
        pumps.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        String sent = submitted(form);
        assertTrue(sent.contains("Pump 1"));
        assertFalse(sent.contains("Pump 2"));
    }

    @Test
    public void aChosenVisitDateOpensThePickerAgainOnThatDate() throws Exception {
        iMobi form = openInspection();
        Button visitDate = (Button) form.getFieldMap().get("2004").getCtrl()[2];
        visitDate.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2020, 2, 15);
        picker.findViewById(R.id.btnSetDateTime).performClick();
        assertEquals("15/03/2020", visitDate.getText().toString());
        visitDate.performClick();
        DatePicker again = ShadowDialog.getLatestDialog().findViewById(R.id.datePicker);
        assertEquals(2020, again.getYear());
        assertEquals(15, again.getDayOfMonth());
    }

    @Test
    public void theSitesListOpensTheLookupScreenWithTheServersItems() throws Exception {
        Intent list = tap(home, "Sites");
        IMobiLookUpActivity sites = open(IMobiLookUpActivity.class, list);
        waitFor(() -> false);
        List<String> shown = new ArrayList<>();
        texts(sites.findViewById(android.R.id.content), shown);
        assertTrue(shown.containsAll(List.of("North depot", "South depot")));
    }

    @Test
    public void theReportOpensInAWebView() throws Exception {
        iMobi report = open(iMobi.class, tap(home, "Inspection report"));
        WebView[] page = new WebView[1];
        waitFor(() -> (page[0] = first(report.findViewById(android.R.id.content), WebView.class)) != null
                && shadowOf(page[0]).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page[0]).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h3>Inspections</h3>"));
    }
}
