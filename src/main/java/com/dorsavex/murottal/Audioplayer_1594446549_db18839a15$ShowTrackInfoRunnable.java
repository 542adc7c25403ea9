package com.dorsavex.murottal;

final class Audioplayer_1594446549_db18839a15$ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1594446549_db18839a15 p;
    final AudioItem item;

    Audioplayer_1594446549_db18839a15$ShowTrackInfoRunnable(Audioplayer_1594446549_db18839a15 p, AudioItem i) {
        this.p = p;
        this.item = i;
    }

    /**
     * This sets the same fields as TrackInfoDialogListener, with artist, album and genre always
     * empty. Here updatePlayerControls runs before the fields are set, not after updateTrackViews.
     */
    @Override
    public final void run() {
        this.p.removeDialog(3);
        this.p.clearTrackInfo();
        this.p.updatePlayerControls();
        this.p.trackTitle = this.item.title;
        this.p.trackArtist = "";
        this.p.trackAlbum = "";
        this.p.trackGenre = "";
        this.p.trackComment = "";
        this.p.trackUrl = this.item.path;
        Audioplayer_1594446549_db18839a15.updateTrackViews(this.p);
        this.p.trackInfoShown = true;
        this.p.showDialog(2);
    }
}
