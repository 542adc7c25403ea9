/*
 * Listener passed to readTrackInfo. Once details arrive, it writes the item's title and path and
 * the details' artist and album into the screen. It then refreshes the views, sets pending and
 * opens dialog 2 after removing dialog 3.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594600538_518c088bfd$TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1594600538_518c088bfd activity;
    final AudioItem item;

    Audioplayer_1594600538_518c088bfd$TrackInfoDialogListener(Audioplayer_1594600538_518c088bfd activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        // The title always comes from the item, even when details are present.
        this.activity.title = this.item.title;
        if (trackInfo != null) {
            // When trackInfo is null, the fields are blanked instead, so values from the previous
            // track do not carry over.
            this.activity.reciter = trackInfo.artist;
            this.activity.source = trackInfo.album;
            this.activity.album = trackInfo.album;
        } else {
            this.activity.reciter = "";
            this.activity.source = "";
            this.activity.album = "";
        }
        // extra is blanked and path copied from the item on both branches.
        this.activity.extra = "";
        this.activity.path = this.item.path;
        Audioplayer_1594600538_518c088bfd.updateTrackViews(this.activity);
        // Here pending is set before updatePlayerControls runs. The Runnable variant calls it before
        // setting pending.
        this.activity.pending = true;
        this.activity.updatePlayerControls();
        this.activity.showDialog(2);
    }
}
