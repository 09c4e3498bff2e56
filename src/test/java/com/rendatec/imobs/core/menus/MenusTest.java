package com.rendatec.imobs.core.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonParser;
import com.rendatec.imobs.core.location.LocationJobsTest;
import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.ResponseData;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBMessage;
import com.rendatec.imobs.core.forms.LoggedIn;
import com.rendatec.imobs.core.location.imobi_LocationListenerV2;
import com.rendatec.imobs.core.notification.gcm.GcmMessage;
import com.rendatec.imobs.core.ui.IMobiLookUpActivity;
import com.rendatec.imobs.core.ui.IMobiMapBusinessActivity;
import com.rendatec.imobs.core.ui.IM_MapScreen;
import com.rendatec.imobs.core.ui.IM_Screen;
import com.rendatec.imobs.core.ui.IMobi_Menu_Popup;
import com.rendatec.imobs.core.ui.ctrl.IM_GMap;
import com.rendatec.imobs.core.ui.ctrl.IMobi_TextClock;
import com.rendatec.imobs.core.ui.ctrl.IMobi_Webview;
import com.rendatec.imobs.core.ui.ctrl.ImBottomNavigationView;
import com.rendatec.imobs.core.ui.ctrl.ImGridView;
import com.rendatec.imobs.core.ui.ctrl.ImRecyclerView;
import com.rendatec.imobs.core.ui.ctrl.ImViewPager;
import com.rendatec.imobs.core.ui.ctrl.ImobiGeofenceView;
import com.rendatec.imobs.core.ui.ctrl.ImobiMapView;
import com.rendatec.imobs.core.ui.iMobi;
import com.rendatec.imobs.core.ui.imobi_menu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenusTest extends LoggedIn {

    static View withText(Activity screen, String text) {
        return withText(screen.findViewById(android.R.id.content), text);
    }

    static <T extends View> T find(Activity screen, Class<T> type) {
        return first(screen.findViewById(android.R.id.content), type);
    }

    private IM_Screen dashboard() throws Exception {
        return open(IM_Screen.class, tap(home, "Dashboard"));
    }

    @Test
    public void theDashboardIsBuiltFromTheServersLayout() throws Exception {
        // a submission without fields still counts in the report
        server.getStore().add("submissions", JsonParser.parseString("{\"data\":{\"mainform\":{\"formid\":\"20\"}}}").getAsJsonObject());
        IM_Screen screen = dashboard();
        waitFor(() -> withText(screen, "North depot") != null);
        for (String text : List.of("Dashboard", "Today", "Quick actions", "Check in", "3 new", "North depot", "South depot", "Pumps", "Valves"))
            assertNotNull(text, withText(screen, text));
        for (Class<? extends View> type : List.of(ImobiGeofenceView.class, IMobi_TextClock.class, ImGridView.class, ImViewPager.class, ImRecyclerView.class))
            assertNotNull(type.getSimpleName(), find(screen, type));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, find(screen, ImViewPager.class).getLayoutParams().width); // fill_parent
        BottomNavigationView navigation = find(screen, ImBottomNavigationView.class).findViewById(R.id.navigation);
        assertEquals(2, navigation.getMenu().size());
        navigation.setSelectedItemId(navigation.getMenu().getItem(1).getItemId());
        assertEquals(IMobiLookUpActivity.class.getName(), next(screen).getComponent().getClassName());
        IMobi_Webview report = find(screen, IMobi_Webview.class);
        waitFor(() -> shadowOf(report).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(report).getLastLoadDataWithBaseURL().data.contains("<caption>Inspections</caption>"));
        assertTrue(shadowOf(report).getLastLoadDataWithBaseURL().data.contains("1 submission(s)"));
    }

    @Test
    public void aDashboardTileOpensItsScreen() throws Exception {
        IM_Screen screen = dashboard();
        withText(screen, "Pumps").performClick();
        assertEquals("101", screenOf(next(screen)));
    }

    @Test
    public void theDashboardChartCountsTheInspectionsSentToday() throws Exception {
        submitted(open(iMobi.class, tap(home, "Inspection")));
        // the menu's Dashboard item waits 30 s after a tap on the menu; the options menu has it too
        imobi_menu menu = open(imobi_menu.class, home);
        Menu options = new RoboMenu(menu);
        menu.onCreateOptionsMenu(options);
        menu.onOptionsItemSelected(options.getItem(2));
        BarChart chart = find(open(IM_Screen.class, next(menu)), BarChart.class);
        assertTrue(waitFor(() -> chart.getData() != null));
        assertEquals(1f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
    }

    @Test
    public void aDialogIconOpensThePopupGridMenuWithTheServersIconsAndItsUnreadBadge() throws Exception {
        GcmMessage message = new GcmMessage();
        message.setmHeader("Info");
        message.setmMessage("Pump 3 is leaking");
        message.setmHasRead("0");
        DBMessage.GetInstance(app).InsertMessage("", message);
        IM_Screen screen = dashboard();
        ((View) withText(screen, "Quick actions").getParent().getParent()).performClick();
        Intent popup = next(screen);
        assertEquals(IMobi_Menu_Popup.class.getName(), popup.getComponent().getClassName());

        IMobi_Menu_Popup menu = open(IMobi_Menu_Popup.class, popup);
        assertEquals("Quick actions", menu.getTitle().toString());
        View inspection = (View) withText(menu, "Inspection").getParent();
        assertNotNull(withText(menu, "Sites"));
        TextView badge = inspection.findViewById(R.id.tvtr);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        ImageView icon = inspection.findViewById(R.id.imgMenu); // the loading placeholder until the server's image comes
        assertTrue(waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == -1));
    }

    @Test
    public void theOptionsMenuComesFromTheServersSettingsAndNavigates() throws Exception {
        imobi_menu menu = open(imobi_menu.class, home);
        Menu options = new RoboMenu(menu);
        menu.onCreateOptionsMenu(options);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < options.size(); i++)
            titles.add(options.getItem(i).getTitle().toString());
        assertEquals(List.of("Refresh", "Home", "Dashboard"), titles);

        menu.onOptionsItemSelected(options.getItem(2));
        assertEquals(IM_Screen.class.getName(), next(menu).getComponent().getClassName());
    }

    @Test
    public void theHeaderBarShowsTheConnectionAndGpsState() throws Exception {
        IM_Screen screen = dashboard();
        TextView online = screen.findViewById(SystemResid.OnlineStatusText.getValue());
        TextView gps = screen.findViewById(SystemResid.GPSStatusText.getValue());
        ImageView gpsIcon = screen.findViewById(SystemResid.GPSImage.getValue());
        ImageView onlineIcon = screen.findViewById(SystemResid.OnlineImage.getValue());
        assertEquals("Online", online.getText().toString());
        assertEquals(R.drawable.ic_congreen, shadowOf(onlineIcon.getDrawable()).getCreatedFromResId());
        assertEquals("GPS Not OK", gps.getText().toString());

        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(LocationJobsTest.fix(LocationManager.GPS_PROVIDER, 12.97, 77.59));
        assertTrue(gps.getText().toString(), waitFor(() -> "GPS OK".equals(gps.getText().toString())));
        assertEquals(R.drawable.ic_mapgreen, shadowOf(gpsIcon.getDrawable()).getCreatedFromResId());
        client.SetOnlineStatus(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Offline", online.getText().toString());
    }

    @Test
    public void theOptionsMenusRefreshReloadsTheScreenFromTheServer() throws Exception {
        IM_Screen screen = dashboard();
        List<?> following = ReflectionHelpers.getField(imobi_LocationListenerV2.GetInstance(app), "mListeners");
        Object report = ReflectionHelpers.getField(find(screen, IMobi_Webview.class), "locationChangeListener");
        assertTrue(following.contains(report)); // the report page follows the location
        Menu options = new RoboMenu(screen);
        screen.onCreateOptionsMenu(options);
        screen.onOptionsItemSelected(options.getItem(0));
        Intent reloaded = next(screen);
        assertEquals(IM_Screen.class.getName(), reloaded.getComponent().getClassName());
        assertTrue(reloaded.getBooleanExtra("isrefresh", false));
        assertTrue(screen.isFinishing());
        assertFalse(following.contains(report)); // and stops with it
    }

    @Test
    public void theMapScreenKeepsTheDisplayOnAndGoesPictureInPictureWhenTheUserLeaves() throws Exception {
        IM_Screen screen = dashboard();
        withText(screen, "Route map").performClick();
        ActivityController<IM_MapScreen> controller = Robolectric.buildActivity(IM_MapScreen.class, next(screen)).setup();
        IM_MapScreen map = controller.get();
        assertNotNull(withText(map, "Next stop: North depot"));
        assertEquals("Route map", ((TextView) map.findViewById(SystemResid.Title.getValue())).getText().toString());
        assertTrue((map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // its Google map asks for the map (getMapAsync), and the static map view is built
        assertNotNull(first(find(map, IM_GMap.class), MapView.class));
        assertNotNull(find(map, ImobiMapView.class));
        controller.userLeaving();
        assertTrue(map.isInPictureInPictureMode());
        // its Google map follows the device's fixes until the screen is closed
        List<?> gpsListeners = ReflectionHelpers.getField(imobiClient.GetInstance(app, null), "mGPSStatusEventList");
        Object route = ReflectionHelpers.getField(find(map, IM_GMap.class), "gpsStatusListener");
        assertTrue(gpsListeners.contains(route));
        controller.pause().stop().destroy();
        assertFalse(gpsListeners.contains(route));
    }

    @Test
    public void theHydrantMapFromTheHomeMenuAsksForTheGoogleMap() throws Exception {
        IMobiMapBusinessActivity map = open(IMobiMapBusinessActivity.class, tap(home, "Hydrant map"));
        // the places come in onMapReady, which needs Play services
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.rlmap) instanceof SupportMapFragment);
    }

    @Test
    public void anAutoNavigateButtonSavesAndMovesOnAndTheFormSkipsItselfUntilItExpires() throws Exception {
        IM_Screen screen = dashboard();
        withText(screen, "Start of shift").performClick();
        Intent shift = next(screen);
        iMobi form = open(iMobi.class, shift);
        ((EditText) form.getFieldMap().get("2021").getCtrl()[2]).setText("Van 7");
        withText(form, "Start shift").performClick();
        assertEquals("20", screenOf(next(form)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(waitFor(() -> server.getStore().all("submissions").toString().contains("Van 7")));

        iMobi again = open(iMobi.class, shift);
        assertTrue(again.isFinishing());
        assertEquals("20", screenOf(next(again)));
    }

    private static String screenOf(Intent intent) {
        return ((ResponseData) intent.getSerializableExtra("imobi")).getScreenId();
    }

    @Test
    public void aMenuItemWithAClickIntervalIsRefusedWithItsMessageWithinTheInterval() throws Exception {
        dashboard();
        imobi_menu menu = open(imobi_menu.class, home);
        View row = (View) withText(menu, "Dashboard").getParent();
        ListView items = (ListView) row.getParent();
        items.performItemClick(row, items.indexOfChild(row), 0);
        assertEquals("The dashboard was opened a moment ago", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void theHeaderRefreshLogsInAgainWithARememberedPassword() throws Exception {
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        client.LoginByUserName(start, "demo", "demo123", false, true);
        home = next(start);
        IM_Screen screen = dashboard();
        screen.findViewById(SystemResid.Refesh.getValue()).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent again = next(screen);
        assertEquals(imobi_menu.class.getName(), again.getComponent().getClassName());
        assertEquals("true", again.getStringExtra("islogin"));
    }
}
