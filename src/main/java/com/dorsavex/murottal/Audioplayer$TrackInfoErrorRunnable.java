package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer$TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer outer_Audioplayer;

    Audioplayer$TrackInfoErrorRunnable(final Audioplayer outer_Audioplayer) {
        this.outer_Audioplayer = outer_Audioplayer;
    }

    @Override
    public final void run() {
        outer_Audioplayer.removeDialog(3);
        // Closes dialog 3 and shows a long toast (1 is Toast.LENGTH_LONG).
        Toast.makeText(outer_Audioplayer, R.string.unable_to_get_track_info, 1).show();
    }
}
