/*
 * Error handler given to readTrackInfo for Audioplayer_1594366182_f0eb156576. It removes dialog 3
 * and shows a long toast, leaving the info fields and infoReady untouched.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594366182_f0eb156576$TrackInfoErrorRunnable
        implements Runnable {
    final Audioplayer_1594366182_f0eb156576
            audioplayer;

    Audioplayer_1594366182_f0eb156576$TrackInfoErrorRunnable(Audioplayer_1594366182_f0eb156576 _audioplayer) {
        audioplayer = _audioplayer;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
