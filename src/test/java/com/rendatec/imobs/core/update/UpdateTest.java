package com.rendatec.imobs.core.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.rendatec.imobs.core.InitAPP;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Updater;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.ui.ForceUpdateFragment;
import com.rendatec.imobs.core.ui.ImobiMain2;
import com.rendatec.imobs.core.ui.imobi_menu;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The installed build is 264 (the manifest); the server offers a newer one by changing its data. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends CopiedData {

    /** The home menu the login opened; its version check runs five seconds after it opens. */
    private imobi_menu homeAfterVersionCheck() {
        imobi_menu menu = open(imobi_menu.class, home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return menu;
    }

    @After
    public void leaveFileProviderAsFound() throws Exception {
        freshFileProvider();
    }

    @Test
    public void aNewerBuildOpensTheUpdaterWhichDownloadsAndInstallsIt() throws Exception {
        byte[] apk = "new build 265".getBytes();
        Files.createDirectories(data.resolve("files"));
        Files.write(data.resolve("files/imapp-265.apk"), apk);
        set("app.json", "version", "build", 265);
        set("app.json", "version", "path", "files/imapp-265.apk");
        ImobiMain2.setPACKAGE_NAME(app.getPackageName()); // as the launcher does
        freshFileProvider();

        Intent updater = next(homeAfterVersionCheck());
        assertEquals(Updater.class.getName(), updater.getComponent().getClassName());
        Updater screen = open(Updater.class, updater);
        Intent install = next(screen);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertArrayEquals(apk, app.getContentResolver().openInputStream(install.getData()).readAllBytes());
        assertEquals("Successfully Downloaded!", ((TextView) screen.findViewById(R.id.txtProgress)).getText().toString());
    }

    @Test
    public void theUpdaterSaysWhenTheInstalledBuildIsTheNewest() {
        // the server's data offers build 260
        Updater screen = open(Updater.class, new Intent(app, Updater.class));
        assertEquals("Application is up to date.", ((TextView) screen.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals("Exit", ((Button) screen.findViewById(R.id.btndownload)).getText().toString());
        screen.findViewById(R.id.btndownload).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNewerBuildInTheStoreIsOfferedInADialog() throws Exception {
        set("app.json", "version", "build", 265);
        set("app.json", "version", "path", "market://details?id=" + app.getPackageName());

        homeAfterVersionCheck();
        AlertDialog[] dialog = new AlertDialog[1];
        // the menu may also warn that there is no SIM card
        assertTrue(waitFor(() -> (dialog[0] = storeDialog()) != null));
        assertEquals("Go to Playstore", dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    private static AlertDialog storeDialog() {
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) shown).getTitle()).startsWith("Update available!"))
                return (AlertDialog) shown;
        return null;
    }

    /** The general settings announce build 265 and the app reads them on its next version check. */
    private void announceForcedUpdate(int mandatory) throws Exception {
        set("gensettings.json", "ForceUpdateSettings", "enableForceUpdate", 1);
        set("gensettings.json", "ForceUpdateSettings", "androidAppVersion", 265);
        set("gensettings.json", "ForceUpdateSettings", "forceUpdateMandatory", mandatory);
        set("gensettings.json", "ForceUpdateSettings", "forceUpdateIntervalType", 2);
        client.GetVersion(app);
        new InitAPP(app).InitDB("3.0", 264); // as the launcher does with the installed version
        Utility.isImobi = false;
        Utility.isExternalWindow = false;
    }

    private static ForceUpdateFragment notice(imobi_menu screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ForceUpdateFragment) screen.getSupportFragmentManager().findFragmentByTag("force_update_frag");
    }

    @Test
    public void aMandatoryUpdateCoversTheScreenWithTheServersUpdatePage() throws Exception {
        announceForcedUpdate(1);
        ActivityController<imobi_menu> menu = Robolectric.buildActivity(imobi_menu.class, home).setup();
        ForceUpdateFragment notice = notice(menu.get());
        assertFalse(notice.isCancelable());
        WebView page = (WebView) ((ViewGroup) notice.getView()).getChildAt(0);
        assertTrue(waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Update required"));
        // the notice stays over the screen when the device turns
        menu.recreate();
        WebView turned = (WebView) ((ViewGroup) notice(menu.get()).getView()).getChildAt(0);
        assertTrue(waitFor(() -> shadowOf(turned).getLastLoadDataWithBaseURL() != null));
    }

    @Test
    public void anOptionalUpdateIsNotShownAgainBeforeTheNextDay() throws Exception {
        announceForcedUpdate(0);
        assertTrue(notice(open(imobi_menu.class, home)).isCancelable());
        assertNull(notice(open(imobi_menu.class, home)));
    }
}
