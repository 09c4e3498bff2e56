package com.rendatec.imobs.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The adapters behind a screen's grid and paged layouts. */
@RunWith(RobolectricTestRunner.class)
public class PagerAndGridAdaptersTest {

    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aScrolledGridShowsEachPositionsOwnCell() {
        ArrayList<View> cells = new ArrayList<>(List.of(new TextView(screen), new TextView(screen)));
        GridViewAdapter adapter = new GridViewAdapter(screen, cells, 2);
        // the grid hands back the cell that scrolled out of position 0 for position 1
        assertSame(cells.get(1), adapter.getView(1, cells.get(0), new GridView(screen)));
    }

    @Test
    public void aRemovedPageLeavesThePager() {
        ArrayList<View> pages = new ArrayList<>(List.of(new TextView(screen), new TextView(screen), new TextView(screen)));
        View second = pages.get(1);
        ViewPager pager = new ViewPager(screen);
        ViewPagerAdapter adapter = new ViewPagerAdapter(screen, pages, new View(screen));
        pager.setAdapter(adapter);

        adapter.removeView(pager, second);
        assertEquals(2, adapter.getCount());
        assertEquals(-1, pages.indexOf(second));
    }
}
