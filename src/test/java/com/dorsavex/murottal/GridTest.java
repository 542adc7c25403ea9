/*
 * Checks how many columns the tracks grid uses for a screen size set through Robolectric
 * qualifiers: one on a phone in portrait, and more than one on a landscape tablet. The count must
 * stay the same after the list is detached and reattached.
 */
package com.dorsavex.murottal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GridTest {
    private final App app = new App();

    private RecyclerView tracks() {
        // Opens the default screen and waits for rows, so the list has been laid out before its
        // column count is read.
        Audioplayer screen = Robolectric.setupActivity(Audioplayer.class);
        app.runUntil(() -> !App.rows(screen).isEmpty());
        return screen.findViewById(R.id.tracks);
    }

    private static int columns(RecyclerView list) {
        return ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void phoneShowsOneColumn() {
        assertEquals(1, columns(tracks()));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void landscapeTabletShowsMoreColumnsAndKeepsThemWhenReattached() {
        RecyclerView list = tracks();
        int columns = columns(list);
        assertTrue(columns > 1);
        ViewGroup parent = (ViewGroup) list.getParent();
        int index = parent.indexOfChild(list);
        parent.removeView(list);
        // Re-adding the list at its old index reattaches it; one round lets layout run before the
        // count is read again.
        parent.addView(list, index);
        app.runUntil(() -> true);
        assertEquals(columns, columns(list));
    }
}
