package com.rendatec.imobs.core.search;

import static com.rendatec.imobs.core.search.SearchScreenTest.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.ChildListItem;
import com.rendatec.imobs.core.data.IMobiLookupAdapter;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.MainListItem;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBLookup;
import com.rendatec.imobs.core.forms.LoggedIn;
import com.rendatec.imobs.core.ui.IM_Screen;
import com.rendatec.imobs.core.ui.IMobiLookUpActivity;
import com.rendatec.imobs.core.ui.ctrl.ImobiListView;
import com.rendatec.imobs.core.ui.iMobi;
import com.rendatec.imobs.core.ui.imobi_menu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Lookup lists: paging, location lists, the pagelist sync and the dropdown sync interval. */
@RunWith(RobolectricTestRunner.class)
public class LookupListTest extends LoggedIn {

    private static ListView list(IMobiLookUpActivity screen) {
        return (ListView) ((LinearLayout) screen.findViewById(R.id.listViewLayout)).getChildAt(0);
    }

    private static List<Lookup> rows(ListView list) {
        return ((IMobiLookupAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getmData();
    }

    /** Lets the main looper's clock run a second at a time (the sync waits between pages) until the condition holds. */
    private static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void theMetersListLoadsItsNextPageWhenScrolledToTheBottom() throws Exception {
        IMobiLookUpActivity meters = open(IMobiLookUpActivity.class, navigate(client, home, "100"));
        ListView list = list(meters);
        assertTrue(waitFor(() -> rows(list).size() == 20));

        ReflectionHelpers.setField(meters, "LastUpdated", new Date(0)); // the user took a while to scroll
        list.setSelection(20);
        assertTrue(waitFor(() -> rows(list).size() == 25));
        assertEquals("Meter 25", rows(list).get(24).getName());
    }

    /** The device stands at the gate (a GPS fix as the location listener keeps it) until the test ends. */
    private static void standAtTheGate() {
        ReflectionHelpers.setStaticField(imobiClient.class, "latitude", 12.9716);
        ReflectionHelpers.setStaticField(imobiClient.class, "longitude", 77.5946);
    }

    @After
    public void noFix() {
        ReflectionHelpers.setStaticField(imobiClient.class, "latitude", 0d);
        ReflectionHelpers.setStaticField(imobiClient.class, "longitude", 0d);
    }

    @Test
    public void theHydrantListEnablesOnlyTheHydrantsWithinItsDistanceAndOpensOnlyThose() throws Exception {
        standAtTheGate();
        IMobiLookUpActivity hydrants = open(IMobiLookUpActivity.class, navigate(client, home, "102"));
        ListView list = list(hydrants);
        assertTrue(waitFor(() -> rows(list).size() == 2 && list.getChildCount() > 2));
        assertEquals("Hydrant by the gate", rows(list).get(0).getName());
        assertTrue(rows(list).get(0).isEnabled());
        assertFalse(rows(list).get(1).isEnabled());

        list.performItemClick(list.getChildAt(1), 1, 0);
        waitFor(() -> false);
        assertNull(shadowOf(hydrants).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(next(hydrants).getComponent().getClassName().endsWith("iMobi"));
    }

    @Test
    public void aNearbyListOnAScreenShowsEachSitesAreasUnderIt() throws Exception {
        standAtTheGate();
        IM_Screen nearby = open(IM_Screen.class, navigate(client, home, "205"));
        ImobiListView list = first(nearby.findViewById(android.R.id.content), ImobiListView.class);
        // a location list asks the server 3 s after the screen is built
        assertTrue(runUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2));
        ExpandableListAdapter sites = list.getExpandableListAdapter();
        assertEquals("North depot", ((MainListItem) sites.getGroup(0)).getName());
        assertEquals(2, sites.getChildrenCount(0));
        assertEquals("Gate", ((ChildListItem) sites.getChild(0, 0)).getName());
        assertEquals(1, sites.getChildrenCount(1));
    }

    @Test
    public void theServersSyncFieldsArePagedOntoTheDeviceAfterTheVersionCheck() throws Exception {
        Path data = copyOfTheData();
        Path settings = data.resolve("gensettings.json");
        Files.writeString(settings, Files.readString(settings).replace("\"SyncFields\": \"\"", "\"SyncFields\": \"3003\""));
        int port = server.getPort();
        server.stop();
        server = StubServer.start(port, data, Files.createTempDirectory("store"));

        open(imobi_menu.class, home); // the home menu after login checks the version in the background
        CacheManager cache = CacheManager.GetInstance(app);
        assertTrue(runUntil(() -> !cache.GetLookupDetails("3003").isEmpty()
                && "1".equals(cache.GetLookupDetails("3003").get(0).getAsString("SYNCED"))));
        assertEquals(25, cache.GetLookupRowCount("3003"));
    }

    @Test
    public void anOnlineDropdownIsFetchedAgainOnlyOnceItsSyncIntervalHasPassed() throws Exception {
        open(iMobi.class, navigate(client, home, "104"));
        DBLookup db = DBLookup.GetInstance(app);
        assertEquals("1 Hour", db.GetDropDownProps("3004").get(0).getAsString("SYNCINTERVAL"));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy_HH:mm:ss");

        String halfAnHourAgo = format.format(new Date(System.currentTimeMillis() - 30 * 60000));
        ContentValues lastUpdate = new ContentValues();
        lastUpdate.put("LASTUPDATE", halfAnHourAgo);
        db.UpdateDropDownProps("3004", lastUpdate);
        iMobi within = open(iMobi.class, navigate(client, home, "104"));
        assertEquals(halfAnHourAgo, db.GetDropDownProps("3004").get(0).getAsString("LASTUPDATE"));
        assertEquals(3, first(within.findViewById(android.R.id.content), Spinner.class).getAdapter().getCount());

        lastUpdate.put("LASTUPDATE", format.format(new Date(System.currentTimeMillis() - 2 * 3600000)));
        db.UpdateDropDownProps("3004", lastUpdate);
        open(iMobi.class, navigate(client, home, "104"));
        String fetched = db.GetDropDownProps("3004").get(0).getAsString("LASTUPDATE");
        assertTrue(format.parse(fetched).getTime() > System.currentTimeMillis() - 60000);
    }
}
