package com.rendatec.imobs.core.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.SubFormControlList;
import com.rendatec.imobs.core.ui.IMobi_Popup;
import com.rendatec.imobs.core.ui.iMobi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screen 301: sub-forms with instance copies and a dialog form opened by the submit button. */
@RunWith(RobolectricTestRunner.class)
public class DialogAndSubFormTest extends LoggedIn {

    /** The home menu's "Site forms" menu, then one of its forms. */
    static Intent siteForm(Intent home, String name) throws Exception {
        return tap(tap(home, "Site forms"), name);
    }

    private static EditText subField(iMobi form, String subForm, int instance, String field) {
        SubFormControlList rows = form.getSubFormHastable().get(subForm);
        return (EditText) rows.GetSubFormControl(instance).getmFeldMap().get(field).getCtrl()[2];
    }

    @Test
    public void theSubmitOpensTheSignOffDialogAndBothFormsReachTheServer() throws Exception {
        iMobi form = open(iMobi.class, siteForm(home, "Site visit"));
        ((EditText) form.getFieldMap().get("3201").getCtrl()[2]).setText("Ann");
        first(form.findViewById(3210), Spinner.class).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        SubFormControlList rows = form.getSubFormHastable().get("3210");
        assertEquals(View.VISIBLE, rows.GetSubFormControl(2).getSubFormContainer().getVisibility());
        assertEquals(View.GONE, rows.GetSubFormControl(3).getSubFormContainer().getVisibility());
        subField(form, "3210", 1, "3211").setText("Bob");
        subField(form, "3210", 2, "3211").setText("Cy");

        withText(form.findViewById(android.R.id.content), "Submit").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog signOff = ShadowDialog.getLatestDialog();
        assertTrue(signOff.isShowing());
        assertEquals("Site lead", first(signOff.getWindow().getDecorView(), EditText.class).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(waitFor(() -> server.getStore().all("submissions").size() == 1));
        ShadowToast.reset();
        withText(signOff.getWindow().getDecorView(), "Sign").performClick();
        assertTrue(form.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount()); // the sign-off's save is told once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(waitFor(() -> server.getStore().all("submissions").size() == 2));
        List<JsonObject> sent = server.getStore().all("submissions");
        String visit = sent.get(0).toString(), signed = sent.get(1).toString();
        assertTrue(visit.contains("{\"fieldid\":3201,\"value\":\"Ann\"}"));
        assertTrue(visit.contains("{\"formid\":3210,\"fields\":[{\"fieldid\":3211,\"value\":\"Bob\"}]"));
        assertTrue(visit.contains("{\"formid\":3210,\"fields\":[{\"fieldid\":3211,\"value\":\"Cy\"}]"));
        assertTrue(signed.contains("\"formid\":3220"));
        assertTrue(signed.contains("{\"fieldid\":3221,\"value\":\"Site lead\"}"));
    }

    @Test
    public void aToolRowTakenAwayIsNotSent() throws Exception {
        iMobi form = open(iMobi.class, siteForm(home, "Site visit"));
        ((EditText) form.getFieldMap().get("3201").getCtrl()[2]).setText("Ann");
        Spinner tools = first(form.findViewById(3212), Spinner.class);
        tools.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        subField(form, "3212", 1, "3213").setText("Ladder");
        subField(form, "3212", 2, "3213").setText("Rope");
        tools.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewGroup) form.findViewById(3212)).getChildCount());

        withText(form.findViewById(android.R.id.content), "Submit").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(waitFor(() -> server.getStore().all("submissions").size() == 1));
        String visit = server.getStore().all("submissions").get(0).toString();
        assertTrue(visit.contains("\"value\":\"Ladder\""));
        assertFalse(visit.contains("Rope"));
    }

    @Test
    public void aPageScriptOpensAnotherScreenAsAPopup() throws Exception {
        iMobi form = open(iMobi.class, siteForm(home, "Site visit"));
        form.getWebCommandhandler().LoadPopupScreen("302", "", "");
        Intent started = next(form);
        assertEquals(IMobi_Popup.class.getName(), started.getComponent().getClassName());
        IMobi_Popup popup = open(IMobi_Popup.class, started);
        List<String> shown = new ArrayList<>();
        MenuAndFormTest.texts(popup.getWindow().getDecorView(), shown);
        assertTrue(shown.containsAll(List.of("Visit checks", "Meter id", "Vehicle")));
        popup.onBackPressed();
        assertFalse(popup.isFinishing());
        popup.findViewById(SystemResid.Refesh.getValue()).performClick();
        MenuAndFormTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.contains("Are you sure you want to refresh?"));
    }
}
