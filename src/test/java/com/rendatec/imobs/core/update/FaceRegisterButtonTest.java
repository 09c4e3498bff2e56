package com.rendatec.imobs.core.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.forms.LoggedIn;
import com.rendatec.imobs.core.ui.iMobi;
import com.rendatec.imobs.core.ui.imobi_menu;
import com.rendatec.imobs.faceunlock.ui.main.FaceRegisterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The face screen opened after the screen has started: from the face-register field of the server's Evidence form, and from a page. */
@RunWith(RobolectricTestRunner.class)
public class FaceRegisterButtonTest extends LoggedIn {

    @Test
    public void theRegisteredFaceIsQueuedAndShownInTheField() throws Exception {
        iMobi form = open(iMobi.class, tap(home, "Evidence"));
        IMobiCtrl face = form.getFieldMap().get("2108");

        face.getCtrl()[2].performClick();
        Intent faceScreen = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(FaceRegisterActivity.class.getName(), faceScreen.getComponent().getClassName());
        assertEquals("Register face", faceScreen.getStringExtra("label"));

        File photo = new File(app.getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(faceScreen, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)).putExtra("faceId", "F-7"));
        assertTrue(Long.parseLong(face.getSelectedValue()) > 0);
        assertEquals("F-7", face.getFaceId());
        assertEquals(View.VISIBLE, face.getCtrl()[3].getVisibility());
    }

    @Test
    public void aPageChecksTheFaceFromAStartedScreen() {
        imobi_menu menu = open(imobi_menu.class, home);
        menu.getWebCommandhandler().launchFaceRecognition("F-7", "0", "false");
        shadowOf(Looper.getMainLooper()).idle();
        Intent faceScreen = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals("F-7", faceScreen.getStringExtra("value"));
        assertEquals("1", faceScreen.getStringExtra("mode"));

        shadowOf(menu).receiveResult(faceScreen, Activity.RESULT_OK, new Intent().putExtra("status", "success"));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof AlertDialog)
                titles.add(String.valueOf(shadowOf((AlertDialog) shown).getTitle()));
        assertTrue(titles.contains("Success"));
    }
}
