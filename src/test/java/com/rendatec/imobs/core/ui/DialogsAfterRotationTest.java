package com.rendatec.imobs.core.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.filechooser.ui.FileChooserActivity;
import com.rendatec.imobs.core.authentication.LongCodeWarningDialog;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ImageCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ScannerBtnCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_VideoCtrl;
import com.rendatec.imobs.core.scanner.ScannerFragments.DefaultFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A dialog that is open when the device rotates comes back with what it was showing. */
@RunWith(RobolectricTestRunner.class)
public class DialogsAfterRotationTest {

    @Test
    public void aPermissionDialogStillOpensThisAppsSettingsAfterARotation() {
        DialogFragment[] dialogs = {new IMobi_ImageCtrl.ConfirmationDialog("com.example.forms"),
                new IMobi_ScannerBtnCtrl.ConfirmationDialog("com.example.forms"),
                new IMobi_VideoCtrl.ConfirmationDialog("com.example.forms", "Allow the camera"),
                new DefaultFragment.ConfirmationDialog("com.example.forms"),
                new FileChooserActivity.ConfirmationDialog("com.example.forms")};
        for (DialogFragment dialog : dialogs) {
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
            dialog.show(screen.get().getFragmentManager(), "dialog");
            screen.get().getFragmentManager().executePendingTransactions();

            screen.recreate();
            ShadowLooper.idleMainLooper();
            AlertDialog shown = (AlertDialog) ((DialogFragment) screen.get().getFragmentManager().findFragmentByTag("dialog")).getDialog();
            shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("package:com.example.forms", shadowOf(screen.get()).getNextStartedActivity().getData().toString());
        }
    }

    @Test
    public void theLongCodeWarningComesBackAfterARotation() throws Exception {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new LongCodeWarningDialog(new JSONObject().put("warninginfo1", "Send them first.").put("warninginfo2", "Nothing is waiting."))
                .show(screen.get().getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();

        screen.recreate();
        ShadowLooper.idleMainLooper();
        LongCodeWarningDialog shown = (LongCodeWarningDialog) screen.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Nothing is waiting.", ((TextView) shown.getDialog().findViewById(R.id.txt_info)).getText().toString());
    }
}
