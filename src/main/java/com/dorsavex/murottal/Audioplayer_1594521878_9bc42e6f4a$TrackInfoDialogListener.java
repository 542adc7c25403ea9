/*
 * Fills the screen's info fields from the TrackInfo that readTrackInfo delivers, taking title and
 * path from the item. It then refreshes the views and opens dialog 2 in place of dialog 3.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594521878_9bc42e6f4a$TrackInfoDialogListener implements TrackInfoListener {
    Audioplayer_1594521878_9bc42e6f4a$TrackInfoDialogListener(Audioplayer_1594521878_9bc42e6f4a outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.infoTitle = item.title;
        // A null TrackInfo sets artist, album and year to empty strings, so setTrackInfo never
        // receives the previous track's values.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        }
        else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        // The comment is empty in both branches.
        outer.infoComment = "";
        outer.infoUrl = item.path;
        outer.updateTrackInfo();
        // Set before refreshViews so the refreshed views include the track info.
        outer.showTrackInfo = true;
        outer.refreshViews();
        outer.showDialog(2);
    }

	final Audioplayer_1594521878_9bc42e6f4a outer;
	final AudioItem item;
}
