package com.rendatec.imobs.core.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.lookup.AsyncDBLookup;
import com.rendatec.imobs.core.data.ws.NavigateAsyncParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBLookup;
import com.rendatec.imobs.core.database.DBMessage;
import com.rendatec.imobs.core.forms.LoggedIn;
import com.rendatec.imobs.core.notification.fcm.IMobiFCMService;
import com.rendatec.imobs.core.notification.gcm.GcmMessage;
import com.rendatec.imobs.core.ui.SearchableActivity;
import com.rendatec.imobs.core.ui.imobi_menu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The search screen: lookup results, keyword filtering, the message inbox and the dblookup sync. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest extends LoggedIn {

    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown())
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** The screen the server defines under the id, opened from the home menu as its items do. */
    static Intent navigate(imobiClient client, Intent home, String screenId) throws Exception {
        imobi_menu menu = open(imobi_menu.class, home);
        String key = screenId + System.nanoTime();
        client.mRequestArrayList.add(key);
        new NavigateAsyncParser(menu, client, screenId, key, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        return next(menu);
    }

    static List<String> shown(AppBase screen) {
        return texts(screen.findViewById(android.R.id.content), new ArrayList<>());
    }

    @Test
    public void thePartSearchListsTheLookupAndAKeywordWithNoMatchLeavesTheNoResultRow() throws Exception {
        SearchableActivity search = open(SearchableActivity.class, navigate(client, home, "31"));
        assertTrue(waitFor(() -> shown(search).contains("Valve 20 mm")));
        assertFalse(shown(search).contains("-- Select part --"));

        ((EditText) search.findViewById(R.id.editsrch)).setText("valve");
        assertTrue(waitFor(() -> !shown(search).contains("Pressure gauge")));
        assertTrue(shown(search).containsAll(List.of("Valve 20 mm", "Valve 40 mm", "Gate valve 80 mm", "Check valve 50 mm")));

        ((EditText) search.findViewById(R.id.editsrch)).setText("zzz");
        assertTrue(waitFor(() -> shown(search).contains("-- no result--")));
        ListView rows = first(search.findViewById(R.id.llSearch), ListView.class);
        assertEquals(1, rows.getAdapter().getCount());
        assertFalse(rows.getAdapter().isEnabled(0));
    }

    @Test
    public void aGridStyledSearchShowsTheItemsAsCellsThatOpenTheNextScreen() throws Exception {
        SearchableActivity search = open(SearchableActivity.class, navigate(client, home, "105"));
        assertTrue(waitFor(() -> shown(search).contains("Valve 20 mm")));
        GridView grid = first(search.findViewById(R.id.llSearch), GridView.class);
        assertEquals(12, grid.getAdapter().getCount());
        // a cell that showed a picture, scrolled to an item without one, shows none
        View cell = grid.getAdapter().getView(0, null, grid);
        ImageView picture = cell.findViewById(R.id.imgMenu);
        picture.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        grid.getAdapter().getView(1, cell, grid);
        assertNull(picture.getDrawable());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(next(search).getComponent().getClassName().endsWith("iMobi"));
    }

    @Test
    public void theInboxShowsAnEmptyViewThenUnreadAndReadMessagesAndATapMarksOneRead() throws Exception {
        SearchableActivity empty = open(SearchableActivity.class, navigate(client, home, "103"));
        assertTrue(waitFor(() -> empty.findViewById(R.id.empty_view) != null));

        GcmMessage unread = new GcmMessage();
        unread.setmHeader("Crew");
        unread.setmSenderId("Dispatch");
        unread.setmMessage("Gate 4 closed");
        long id = DBMessage.GetInstance(app).InsertMessage("", unread);
        GcmMessage read = new GcmMessage();
        read.setmHeader("Crew");
        read.setmSenderId("Stores");
        read.setmMessage("Seals arrived");
        read.setmHasRead("1");
        DBMessage.GetInstance(app).InsertMessage("", read);

        SearchableActivity inbox = open(SearchableActivity.class, navigate(client, home, "103"));
        assertTrue(waitFor(() -> shown(inbox).containsAll(List.of("Dispatch", "Gate 4 closed", "Stores", "Seals arrived"))));
        ExpandableListView list = first(inbox.findViewById(R.id.llSearch), ExpandableListView.class);
        View first = null, second = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((Menuitem) row.getTag()).getId().equals(String.valueOf(id)))
                first = row;
            else
                second = row;
        }
        assertEquals(View.VISIBLE, first.findViewById(R.id.icon_message).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.icon_message_read).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.icon_message_read).getVisibility());

        list.performItemClick(first, list.indexOfChild(first), 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.icon_message_read).getVisibility());
        assertEquals("1", DBMessage.GetInstance(app).GetMessages("Crew", "Dispatch", "").get(0).getAsString("HASREAD"));
    }

    /** How many screens DBMessage tells of a new message. */
    private int listening() throws Exception {
        Field events = DBMessage.class.getDeclaredField("mMessageEvents");
        events.setAccessible(true);
        return ((List<?>) events.get(DBMessage.GetInstance(app))).size();
    }

    @Test
    public void aResumedInboxListensOnceAndStopsWhenClosed() throws Exception {
        GcmMessage message = new GcmMessage();
        message.setmHeader("Crew");
        message.setmSenderId("Dispatch");
        message.setmMessage("Gate 4 closed");
        DBMessage.GetInstance(app).InsertMessage("", message);
        int before = listening();
        ActivityController<SearchableActivity> inbox = Robolectric.buildActivity(SearchableActivity.class, navigate(client, home, "103")).setup();
        assertTrue(waitFor(() -> shown(inbox.get()).contains("Gate 4 closed")));
        for (int resume = 0; resume < 3; resume++) {
            View list = first(inbox.get().findViewById(R.id.llSearch), ExpandableListView.class);
            inbox.pause().resume();
            assertTrue(waitFor(() -> { View now = first(inbox.get().findViewById(R.id.llSearch), ExpandableListView.class); return now != null && now != list; }));
        }
        assertEquals(before + 1, listening());
        inbox.pause().stop().destroy();
        assertEquals(before, listening());
    }

    @Test
    public void messagesFromTheMenuListsTheServersPushesAndATapMarksOneRead() throws Exception {
        for (String[] push : new String[][] {{"Dispatch", "Gate 4 closed"}, {"Stores", "Seals arrived"}})
            Robolectric.setupService(IMobiFCMService.class).onMessageReceived(new RemoteMessage.Builder("server").addData("ownr", "crm")
                    .addData("title", "Info").addData("sender", push[0]).addData("text", push[1]).addData("alert", "0").build());
        imobi_menu menu = open(imobi_menu.class, home);
        View item = (View) withText(menu.findViewById(android.R.id.content), "Messages").getParent();
        ((ListView) item.getParent()).performItemClick(item, ((ListView) item.getParent()).indexOfChild(item), 0);
        SearchableActivity inbox = open(SearchableActivity.class, next(menu));

        assertTrue(waitFor(() -> shown(inbox).containsAll(List.of("Dispatch", "Gate 4 closed", "Stores", "Seals arrived"))));
        ExpandableListView list = first(inbox.findViewById(R.id.llSearch), ExpandableListView.class);
        View row = list.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++)
            if (withText(list.getChildAt(i), "Gate 4 closed") != null)
                row = list.getChildAt(i);
        list.performItemClick(row, list.indexOfChild(row), 0);
        assertEquals("1", DBMessage.GetInstance(app).GetMessages("Info", "Dispatch", "").get(0).getAsString("HASREAD"));
        assertEquals("0", DBMessage.GetInstance(app).GetMessages("Info", "Stores", "").get(0).getAsString("HASREAD"));
    }

    @Test
    public void theAssetSearchSyncsTheDbLookupPageByPageAndSearchesItOnTheDevice() throws Exception {
        SearchableActivity search = open(SearchableActivity.class, navigate(client, home, "101"));
        TextView status = search.findViewById(R.id.txtStatus);
        // the sync runs on the AsyncTask queue, behind the home menu's version check
        assertTrue(waitFor(() -> status.getText().toString().equals("Synced.")) || waitFor(() -> status.getText().toString().equals("Synced.")));
        assertEquals(25, DBLookup.GetInstance(app).GetRowCount("3001"));

        ((EditText) search.findViewById(R.id.editsrch)).setText("Asset 2");
        assertTrue(waitFor(() -> shown(search).containsAll(List.of("Asset 20", "Asset 21"))));
        ListView rows = first(search.findViewById(R.id.llSearch), ListView.class);
        assertEquals(6, rows.getAdapter().getCount());
    }

    @Test
    public void aPartlySyncedDbLookupStopsSyncingWhileTheServerCannotBeReached() throws Exception {
        new AsyncDBLookup("3001", app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(waitFor(() -> DBLookup.GetInstance(app).GetRowCount("3001") == 25));
        DBLookup.GetInstance(app).DeleteLookupDetails("3001");
        server.stop();
        AsyncDBLookup again = new AsyncDBLookup("3001", app);
        again.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(waitFor(() -> again.getStatus() == AsyncTask.Status.FINISHED));
    }
}
