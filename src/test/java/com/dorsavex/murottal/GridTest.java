package com.dorsavex.murottal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GridTest {
    private int columns() {
        App app = new App();
        Audioplayer screen = Robolectric.setupActivity(Audioplayer.class);
        app.runUntil(() -> !App.rows(screen).isEmpty());
        RecyclerView list = screen.findViewById(R.id.tracks);
        return ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void phoneShowsOneColumn() {
        assertEquals(1, columns());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void landscapeTabletShowsMoreColumns() {
        assertTrue(columns() > 1);
    }
}
