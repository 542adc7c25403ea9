/*
 * Listener given to readTrackInfo. It copies artist, album and year from the details (or blanks),
 * plus the item's title and path, into the screen, then refreshes the views and opens dialog 2.
 */
package com.dorsavex.murottal;

// Inner class

final class Audioplayer_1594592711_6ea3ff4a35$TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1594592711_6ea3ff4a35 activity;
    final AudioItem item;


    Audioplayer_1594592711_6ea3ff4a35$TrackInfoDialogListener(Audioplayer_1594592711_6ea3ff4a35 activity, AudioItem audioitem) {
        super();
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown, and the info fields are filled in between
        // so dialog 2 shows this item.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.infoTitle = item.title;
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoYear = trackinfo.year;
        } else {
            // A null details object blanks the three fields so the previous track's values don't
            // remain.
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoUrl = item.path;
        Audioplayer_1594592711_6ea3ff4a35.updateTrackViews(activity);
        activity.infoDialogShown = true;
        // Controls are refreshed after infoDialogShown is true, while the fallback runnable does
        // it before any field write.
        activity.updatePlayerControls();
        activity.showDialog(2);
    }
}
