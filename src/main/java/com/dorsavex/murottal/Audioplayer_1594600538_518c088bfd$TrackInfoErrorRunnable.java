package com.dorsavex.murottal;

import android.widget.Toast;

final class Audioplayer_1594600538_518c088bfd$TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1594600538_518c088bfd activity;

    Audioplayer_1594600538_518c088bfd$TrackInfoErrorRunnable(Audioplayer_1594600538_518c088bfd audioplayer_1594600538_518c088bfd) {
        this.activity = audioplayer_1594600538_518c088bfd;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // The duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
