/*
 * First handler given to readTrackInfo for screen 12. It joins the item's title and path with the
 * artist, album and year from TrackInfo, applies all detail fields through applyTrackDetails and
 * opens dialog 2. This screen takes the year rather than the genre from TrackInfo.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594433541_cb1e7c6a84$TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1594433541_cb1e7c6a84 activity;
    final AudioItem item;

    Audioplayer_1594433541_cb1e7c6a84$TrackInfoDialogListener(Audioplayer_1594433541_cb1e7c6a84 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackdetails) {
        // Dialog 3 is removed before details dialog 2 is filled and shown.
        activity.removeDialog(3);
        Audioplayer_1594433541_cb1e7c6a84.clearTrackDetails(activity);
        activity.detailTitle = item.title;
        // Without details, artist, album and year are blanked so values from an earlier track do
        // not remain. The comment is always blanked.
        if (trackdetails != null) {
            activity.detailArtist = trackdetails.artist;
            activity.detailAlbum = trackdetails.album;
            activity.detailYear = trackdetails.year;
        } else {
            activity.detailArtist = "";
            activity.detailAlbum = "";
            activity.detailYear = "";
        }
        activity.detailComment = "";
        activity.detailPath = item.path;
        // applyTrackDetails reads every detail field, so all of them must be assigned above.
        // Calling it earlier would send the previous item's values to the views.
        Audioplayer_1594433541_cb1e7c6a84.applyTrackDetails(activity);
        // Set before prepareDetailsDialog and showDialog run.
        activity.detailsRequested = true;
        Audioplayer_1594433541_cb1e7c6a84.prepareDetailsDialog(activity);
        activity.showDialog(2);
    }
}
