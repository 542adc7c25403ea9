/*
 * Second handler given to readTrackInfo for screen 12. It rebuilds the detail fields from the item
 * alone, applies them through applyTrackDetails and shows dialog 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594433541_cb1e7c6a84$ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1594433541_cb1e7c6a84 activity;
    final AudioItem item;

    Audioplayer_1594433541_cb1e7c6a84$ShowTrackInfoRunnable(Audioplayer_1594433541_cb1e7c6a84 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        // Shows the details dialog with only title and path, and every other field blank.
        activity.removeDialog(3);
        Audioplayer_1594433541_cb1e7c6a84.clearTrackDetails(activity);
        // prepareDetailsDialog only calls updatePlayerControls. Here it runs before the fields are
        // filled, while the listener runs it after detailsRequested is set.
        Audioplayer_1594433541_cb1e7c6a84.prepareDetailsDialog(activity);
        activity.detailTitle = item.title;
        activity.detailArtist = "";
        activity.detailAlbum = "";
        activity.detailYear = "";
        activity.detailComment = "";
        activity.detailPath = item.path;
        Audioplayer_1594433541_cb1e7c6a84.applyTrackDetails(activity);
        // Set before showDialog, the same as when details load.
        activity.detailsRequested = true;
        activity.showDialog(2);
    }
}
