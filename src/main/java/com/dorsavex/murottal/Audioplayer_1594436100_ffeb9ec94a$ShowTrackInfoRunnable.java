/*
 * Second handler given to readTrackInfo for screen 13. It fills trackTitle and trackPath from the
 * item, blanks the rest, passes everything to updateTrackViews and shows dialog 2.
 */
package com.dorsavex.murottal;

/**
 * Shows dialog 2 for an item with empty track info fields.
 */
final class Audioplayer_1594436100_ffeb9ec94a$ShowTrackInfoRunnable
implements Runnable {
    final Audioplayer_1594436100_ffeb9ec94a activity;
    final AudioItem item;

    Audioplayer_1594436100_ffeb9ec94a$ShowTrackInfoRunnable(Audioplayer_1594436100_ffeb9ec94a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Mirrors the listener path with no track info. Dialog 3 goes first, then dialog 2 is
        // shown.
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        // Called before the fields are set here, while the listener calls it after
        // showingTrackInfo becomes true. The listener's null branch ends with the same field
        // values as this path.
        this.activity.updatePlayerControls();
        this.activity.trackTitle = this.item.title;
        // Cleared so nothing from a previously shown item remains.
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.path;
        Audioplayer_1594436100_ffeb9ec94a.updateTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
