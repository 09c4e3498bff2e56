package com.rendatec.imobs.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.RequestHandler;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IM_Request;
import com.rendatec.imobs.core.data.ResponseData;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.settings.GenSettings;
import com.rendatec.imobs.core.ui.ctrl.IMobi_CtrlBase;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DrawCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_Webview;
import com.rendatec.imobs.core.ui.ctrl.ImBadge;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.xml.sax.InputSource;

/**
 * The screens the UI jobs open, each through what opens it in the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiScreensTest {

    /** A screen that answers bottom sheets, like the camera screens. */
    public static class Host extends AppBase implements BottomSheetDialog.IBottomSheetCallback {
        Boolean sheetResult;

        @Override
        public void OnResult(boolean result) {
            sheetResult = result;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent navigate(String screenXml) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IMobiWsObject response = new IMobiWsObject();
        response.setSettings(screenXml);
        RequestHandler.GetInstance(from).HandleRequest("navigate", new IM_Request(), response, from, false, false, false, null, null);
        ShadowActivity shadow = shadowOf(from);
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        return forResult != null ? forResult.intent : shadow.getNextStartedActivity();
    }

    @Test
    public void aFormScreenOpensInTheFormActivity() {
        Intent started = navigate("<Screen id=\"5\" type=\"form\"><field dt=\"2\" lbl=\"Name\" fld=\"F1\" p=\"2\"/></Screen>");
        assertEquals(iMobi.class.getName(), started.getComponent().getClassName());
        assertEquals("5", ((ResponseData) started.getSerializableExtra("imobi")).getScreenId());
        assertEquals("navigate", started.getSerializableExtra("requestCommand"));
    }

    @Test
    public void aGmapScreenOpensTheMapActivity() {
        Intent started = navigate("<Screen id=\"7\" type=\"gmap\"><search><field dt=\"16\" id=\"L1\"/></search></Screen>");
        assertEquals(IMobiMapBusinessActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", ((ResponseData) started.getSerializableExtra("imobi")).getScreenId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDrawFieldOpensThePadWhichReturnsTheDrawing() throws Exception {
        iMobi form = Robolectric.buildActivity(iMobi.class).get();
        IMobiCtrl field = new IMobiCtrl();
        field.setFieldId("S1");
        field.setLabel("Signature");
        new IMobi_DrawCtrl(form, "2", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<f/>"))).getDocumentElement().getAttributes(),
                "", "Signature", "S1", "", field, new FormData("", null), new HashMap<>(), new HashMap<>(),
                new HashMap<>(), 360f).Create();

        field.getCtrl()[2].performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(106, started.requestCode);
        assertEquals(Imobi_Draw.class.getName(), started.intent.getComponent().getClassName());

        Imobi_Draw pad = Robolectric.buildActivity(Imobi_Draw.class, started.intent).setup().get();
        idle();
        assertEquals("Signature", ((TextView) pad.findViewById(R.id.titile)).getText().toString());
        View drawView = ((ViewGroup) pad.findViewById(R.id.canvas)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        drawView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drawView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 60, 0));
        drawView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 60, 0));
        pad.findViewById(R.id.fab_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        byte[] png = shadowOf(pad).getResultIntent().getByteArrayExtra("bitmap");
        Bitmap drawing = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(drawView.getWidth(), drawing.getWidth());
        assertNotEquals(0, Color.alpha(drawing.getPixel(35, 35)));
        assertEquals(0, Color.alpha(drawing.getPixel(drawing.getWidth() - 1, drawing.getHeight() - 1)));
        assertTrue(pad.isFinishing());
    }

    @Test
    public void aWebControlOpensItsPageFullScreen() {
        Host screen = Robolectric.buildActivity(Host.class).get();
        new IMobi_Webview(screen).LoadInFullScreen();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebFullScreenActivity.class.getName(), started.getComponent().getClassName());

        started.putExtra(WebFullScreenActivity.EXTRA_DATA, "<p>Sales</p>");
        started.putExtra(WebFullScreenActivity.EXTRA_DATA_MODE, "landscape");
        WebFullScreenActivity full = Robolectric.buildActivity(WebFullScreenActivity.class, started).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, full.getRequestedOrientation());
        WebView page = (WebView) ((ViewGroup) full.findViewById(R.id.rootlayout)).getChildAt(0);
        assertEquals("<p>Sales</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aScriptsBottomSheetAnswersTheScreen() {
        Host screen = Robolectric.buildActivity(Host.class).setup().get();
        screen.getWebCommandhandler().ShowBottomSheet("Save photo?", "The photo will be sent.", "Yes", "No", false);
        idle();
        BottomSheetDialog sheet = (BottomSheetDialog) screen.getSupportFragmentManager().findFragmentByTag("IMAPP_BOTTOM_SHEET");
        View view = sheet.getView();
        assertEquals("Save photo?", ((TextView) view.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.txt_swipe).getVisibility());

        view.findViewById(R.id.text_positiveText).performClick();
        idle();
        assertEquals(Boolean.TRUE, screen.sheetResult);
    }

    @Test
    public void aBadgeFromTheScreenXmlShowsTheCountAScriptSets() {
        Host screen = Robolectric.buildActivity(Host.class).get();
        HashMap<String, IMobi_CtrlBase> controls = new HashMap<>();
        new UIBuilder(screen, controls).Build("<RelativeLayout><imbadge id=\"b1\" label=\"\"/></RelativeLayout>");
        ImBadge badge = (ImBadge) controls.get("b1");
        assertEquals(View.GONE, badge.getVisibility());

        screen.getWebCommandhandler().setmCtrlBasehashList(controls);
        screen.getWebCommandhandler().SetBadge("b1", "3");
        idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", ((TextView) badge.findViewById(R.id.badge_label)).getText().toString());
    }

    @Test
    public void theForceUpdateNoticeShowsTheUpdateScreenPage() throws Exception {
        // shown only when the general settings say so (AppBase.checkForceUpdate)
        GenSettingManager.setmGenSettings(new GenSettings());
        AppBase.isRequested = true; // no GPS prompt: Play services do not run here
        Host screen = Robolectric.buildActivity(Host.class).setup().get();
        IMobiWsObject page = new IMobiWsObject();
        page.setSettings("<Screen><p>Version 4 is out</p>[System Script]</Screen>");
        CacheManager.GetInstance(screen).SaveScreen("210", page);

        ForceUpdateFragment notice = ForceUpdateFragment.newInstance();
        notice.setAppBase(screen);
        notice.show(screen.getSupportFragmentManager(), "force_update_frag");
        idle();
        assertTrue(notice.isCancelable());
        WebView web = (WebView) ((ViewGroup) notice.getView()).getChildAt(0);
        String loaded = null;
        for (int i = 0; i < 50 && loaded == null; i++) {
            Thread.sleep(20);
            idle();
            if (shadowOf(web).getLastLoadDataWithBaseURL() != null)
                loaded = shadowOf(web).getLastLoadDataWithBaseURL().data;
        }
        assertTrue(loaded.startsWith("<p>Version 4 is out</p>"));
        GenSettingManager.setmGenSettings(null);
        AppBase.isRequested = false;
    }
}
