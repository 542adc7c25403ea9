package com.dorsavex.murottal;

final class Audioplayer_1594446549_db18839a15$18 implements Runnable {
    final Audioplayer_1594446549_db18839a15 p;
    final AudioItem item;

    Audioplayer_1594446549_db18839a15$18(Audioplayer_1594446549_db18839a15 p, AudioItem i) {
        this.p = p;
        this.item = i;
    }

    /**
     * This sets the same fields as the TrackInfoListener in $17, with artist, album and genre
     * always empty. Here access$5500 runs before the fields are set, not after access$5100.
     */
    @Override
    public final void run() {
        this.p.removeDialog(3);
        Audioplayer_1594446549_db18839a15.access$5300(this.p);
        Audioplayer_1594446549_db18839a15.access$5500(this.p);
        this.p.trackTitle = this.item.title;
        this.p.trackArtist = "";
        this.p.trackAlbum = "";
        this.p.trackGenre = "";
        this.p.trackComment = "";
        this.p.trackUrl = this.item.path;
        Audioplayer_1594446549_db18839a15.access$5100(this.p);
        this.p.trackInfoShown = true;
        this.p.showDialog(2);
    }
}
