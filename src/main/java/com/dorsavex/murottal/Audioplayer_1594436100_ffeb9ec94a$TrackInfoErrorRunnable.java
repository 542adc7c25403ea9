/*
 * Third handler given to readTrackInfo for screen 13. It touches no track field and leaves
 * showingTrackInfo as it was, so only the toast reports the failure, with the screen as its
 * Context.
 */
package com.dorsavex.murottal;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user that the track info could not be
 * retrieved.
 */
final class Audioplayer_1594436100_ffeb9ec94a$TrackInfoErrorRunnable
implements Runnable {
    final Audioplayer_1594436100_ffeb9ec94a activity;

    Audioplayer_1594436100_ffeb9ec94a$TrackInfoErrorRunnable(Audioplayer_1594436100_ffeb9ec94a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
