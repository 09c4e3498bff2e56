package com.rendatec.imobs.core.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rendatec.imobs.core.ui.iMobi;
import com.rendatec.imobs.core.ui.imobi_menu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuAndFormTest extends LoggedIn {

    static void texts(View view, List<String> out) {
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private iMobi openInspection() throws Exception {
        imobi_menu menu = open(imobi_menu.class, home);
        View item = withText(menu.findViewById(android.R.id.content), "Inspection");
        ListView items = (ListView) item.getParent().getParent();
        items.performItemClick((View) item.getParent(), 0, 0);
        return open(iMobi.class, next(menu));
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
                "Overall rating", "OFF", "-- Select part --", "Pump", "-- How many pumps --", "Submit")));
    }
}
