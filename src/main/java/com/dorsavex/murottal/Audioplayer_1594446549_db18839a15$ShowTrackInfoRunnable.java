/*
 * Fills the screen's track fields from the item alone, with no metadata, and then shows dialog 2.
 * It is one of the three callbacks that handleTrackInfo builds and passes to readTrackInfo.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594446549_db18839a15$ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1594446549_db18839a15 activity;
    final AudioItem item;

    Audioplayer_1594446549_db18839a15$ShowTrackInfoRunnable(Audioplayer_1594446549_db18839a15 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * This sets the same fields as TrackInfoDialogListener, with artist, album and genre always
     * empty. Here updatePlayerControls runs before the fields are set, not after updateTrackViews.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.updatePlayerControls();
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackUrl = this.item.path;
        // updateTrackViews reads the fields assigned just above, so it has to run after them.
        Audioplayer_1594446549_db18839a15.updateTrackViews(this.activity);
        // trackInfoShown is set after the views are updated and before dialog 2 is shown.
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
