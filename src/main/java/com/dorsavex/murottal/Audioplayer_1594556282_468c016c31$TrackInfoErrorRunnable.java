/*
 * Failure branch passed to readTrackInfo. Unlike the listener and fallback, it writes no info
 * fields, leaves infoReady as it was and does not stop playback.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

/**
 * Clears dialog 3 and tells the user the track info could not be obtained.
 */
final class Audioplayer_1594556282_468c016c31$TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1594556282_468c016c31 player;

    Audioplayer_1594556282_468c016c31$TrackInfoErrorRunnable(final Audioplayer_1594556282_468c016c31 player) {
        super();
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        // This runs through the player, so it must be used while the player is alive.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
