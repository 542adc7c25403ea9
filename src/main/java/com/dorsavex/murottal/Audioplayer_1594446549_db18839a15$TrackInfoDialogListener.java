package com.dorsavex.murottal;

final class Audioplayer_1594446549_db18839a15$TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1594446549_db18839a15 p;
    final AudioItem item;

    Audioplayer_1594446549_db18839a15$TrackInfoDialogListener(Audioplayer_1594446549_db18839a15 p, AudioItem i) {
        this.p = p;
        this.item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown at the end.
        this.p.removeDialog(3);
        this.p.clearTrackInfo();
        this.p.trackTitle = this.item.title;
        // With a null trackInfo, artist, album and genre become empty strings rather than null.
        // Title and url always come from item.
        if (trackInfo != null) {
            this.p.trackArtist = trackInfo.artist;
            this.p.trackAlbum = trackInfo.album;
            this.p.trackGenre = trackInfo.genre;
        } else {
            this.p.trackArtist = "";
            this.p.trackAlbum = "";
            this.p.trackGenre = "";
        }
        this.p.trackComment = "";
        this.p.trackUrl = this.item.path;
        Audioplayer_1594446549_db18839a15.updateTrackViews(this.p);
        this.p.trackInfoShown = true;
        this.p.updatePlayerControls();
        this.p.showDialog(2);
    }
}
