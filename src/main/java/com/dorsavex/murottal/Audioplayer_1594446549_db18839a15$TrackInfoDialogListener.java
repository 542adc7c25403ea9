/*
 * Receives the parsed TrackInfo for one item, copies it into the screen's track fields, refreshes
 * the views and shows dialog 2. handleTrackInfo creates it next to ShowTrackInfoRunnable and
 * TrackInfoErrorRunnable and hands all three to readTrackInfo.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594446549_db18839a15$TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1594446549_db18839a15 activity;
    final AudioItem item;

    Audioplayer_1594446549_db18839a15$TrackInfoDialogListener(Audioplayer_1594446549_db18839a15 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown at the end.
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackTitle = this.item.title;
        // With a null trackInfo, artist, album and genre become empty strings rather than null.
        // Title and url always come from item.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        // trackComment is always empty, whether or not trackInfo is present.
        this.activity.trackComment = "";
        this.activity.trackUrl = this.item.path;
        // updateTrackViews reads the fields set above, so it must follow all the assignments.
        Audioplayer_1594446549_db18839a15.updateTrackViews(this.activity);
        this.activity.trackInfoShown = true;
        // Here updatePlayerControls runs after the fields and trackInfoShown are set, unlike in
        // ShowTrackInfoRunnable.
        this.activity.updatePlayerControls();
        this.activity.showDialog(2);
    }
}
