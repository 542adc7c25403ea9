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
    };

    static int screenNumber(Class<?> screen) {
        return Arrays.asList(SCREENS).indexOf(screen) + 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        String[] titles = new String[SCREENS.length];
        for (int i = 0; i < SCREENS.length; i++) {
            titles[i] = getString(R.string.screen_title, i + 1);
        }
        ListView list = findViewById(R.id.screens);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, SCREENS[position])));
    }
}
