/*
 * First handler given to readTrackInfo for screen 13. It combines the item's title and path with
 * the artist, album and year from TrackInfo and writes them into the fields that updateTrackViews
 * reads. Only then does it show dialog 2, so the dialog opens after the views already hold the new
 * values.
 */
package com.dorsavex.murottal;

/**
 * A listener invoked with the track info of an item; it fills in the track
 * info fields (empty if there is no info) and shows dialog 2.
 */
final class Audioplayer_1594436100_ffeb9ec94a$TrackInfoDialogListener
implements TrackInfoListener {
    final Audioplayer_1594436100_ffeb9ec94a activity;
    final AudioItem item;

    Audioplayer_1594436100_ffeb9ec94a$TrackInfoDialogListener(Audioplayer_1594436100_ffeb9ec94a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.activity.removeDialog(3);
        // clearTrackInfo comes before the fields are rebuilt and before updateTrackViews, which
        // reads them.
        this.activity.clearTrackInfo();
        // Title and path come from the item, so they are filled in even when trackInfo is null.
        this.activity.trackTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackYear = trackInfo.year;
        } else {
            // Empty strings rather than null, so the fields always hold a value.
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        // Blanked on both branches; this listener never takes the comment from TrackInfo.
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.path;
        Audioplayer_1594436100_ffeb9ec94a.updateTrackViews(this.activity);
        // Set before showDialog(2) so the flag is already true when the dialog appears.
        this.activity.showingTrackInfo = true;
        this.activity.updatePlayerControls();
        this.activity.showDialog(2);
    }
}
