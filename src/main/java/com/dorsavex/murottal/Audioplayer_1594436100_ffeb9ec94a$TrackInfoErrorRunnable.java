package com.dorsavex.murottal;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user that the track info could not be
 * retrieved.
 */
final class Audioplayer_1594436100_ffeb9ec94a$TrackInfoErrorRunnable
implements Runnable {
    final Audioplayer_1594436100_ffeb9ec94a this$0;

    Audioplayer_1594436100_ffeb9ec94a$TrackInfoErrorRunnable(Audioplayer_1594436100_ffeb9ec94a audioplayer_1594436100_ffeb9ec94a) {
        this.this$0 = audioplayer_1594436100_ffeb9ec94a;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
