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
