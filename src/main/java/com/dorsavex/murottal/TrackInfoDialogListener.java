/*
 * Fills the track info fields from a TrackInfo result for the given item, then shows the dialog.
 */
package com.dorsavex.murottal;

final class TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1594430846_e89cc4a278 activity;
    final AudioItem item;

    TrackInfoDialogListener(Audioplayer_1594430846_e89cc4a278 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.resetTrackInfo();
        activity.trackTitle = item.title;
        // A null result still opens the dialog, with empty artist, album and genre.
        if (trackinfo != null) {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackPath = item.path;
        activity.updateTrackInfo();
        activity.trackInfoShown = true;
        // Here the dialog is prepared after updateTrackInfo, once every field is set.
        activity.prepareTrackInfoDialog();
        activity.showDialog(2);
    }
}
