/*
 * Handles a failure to get track info: it drops dialog 3 and shows a long toast. The screen's
 * stored track fields and trackInfoShown are left untouched.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594446549_db18839a15$TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1594446549_db18839a15 activity;

    Audioplayer_1594446549_db18839a15$TrackInfoErrorRunnable(Audioplayer_1594446549_db18839a15 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
