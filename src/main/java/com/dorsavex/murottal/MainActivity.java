/*
 * The launcher lists every player class in SCREENS as numbered titles and starts the one tapped. A
 * screen's number is its array position plus one, and screenNumber gives the same number from a
 * class.
 */
package com.dorsavex.murottal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

/**
 * The launcher: lists the audio player screens and starts the one chosen.
 */
public class MainActivity extends Activity {
    /**
     * The order fixes each screen's number and list position, so moving an entry renumbers it and
     * every entry after it.
     */
    static final Class<?>[] SCREENS = {
            Audioplayer.class,
            Audioplayer_1594374335_882ff95d19.class,
            AudioplayerActivity.class,
            Audioplayer_1594450263_fd47fda5b8.class,
            Audioplayer_Activity.class,
            Audioplayer_1594366182_f0eb156576.class,
            Audioplayer_1594371499_8805e69e8a.class,
            Audioplayer_1594397303_8e2c86131a.class,
            Audioplayer_1594426290_e4d4af7fe3.class,
            Audioplayer_1594428562_eee9d64847.class,
            Audioplayer_1594430846_e89cc4a278.class,
            Audioplayer_1594433541_cb1e7c6a84.class,
            Audioplayer_1594436100_ffeb9ec94a.class,
            Audioplayer_1594443890_58d339a557.class,
            Audioplayer_1594446549_db18839a15.class,
            Audioplayer_1594452763_f7f98ac248.class,
            Audioplayer_1594510201_51be4a41d1.class,
            Audioplayer_1594513641_2d4adef997.class,
            Audioplayer_1594519134_c94879ec74.class,
            Audioplayer_1594521878_9bc42e6f4a.class,
            Audioplayer_1594530020_b30e14377b.class,
            Audioplayer_1594532438_848dfae4d4.class,
            Audioplayer_1594554095_398014e380.class,
            Audioplayer_1594556282_468c016c31.class,
            Audioplayer_1594592711_6ea3ff4a35.class,
            Audioplayer_1594598143_cdffdd9aa7.class,
            Audioplayer_1594600538_518c088bfd.class,
            Audioplayer_1594602456_075ad4552a.class,
            Audioplayer_1594605459_4e13bf8f6e.class,
            Audioplayer_1594607380_285936c283.class,
    };

    static int screenNumber(Class<?> screen) {
        // Gives the same 1-based number as the titles: Audioplayer_Activity at index 4 gives 5,
        // Audioplayer_1594607380_285936c283 at index 29 gives 30, and a class not in the list
        // gives 0.
        return Arrays.asList(SCREENS).indexOf(screen) + 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        String[] titles = new String[SCREENS.length];
        for (int i = 0; i < SCREENS.length; i++) {
            // The title for position i uses the number i + 1, the same value screenNumber returns
            // for SCREENS[i].
            titles[i] = getString(R.string.screen_title, i + 1);
        }
        ListView list = findViewById(R.id.screens);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // The tap position indexes SCREENS directly, since the titles array has the same order and
        // length.
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, SCREENS[position])));
    }
}
