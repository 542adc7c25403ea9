/*
 * Runnable that handleTrackInfo passes to readTrackInfo. It rebuilds the screen's info fields from
 * the bound item alone, refreshes the views through updateTrackViews and opens dialog 2.
 */
package com.dorsavex.murottal;

/**
 * Fallback that shows the info dialog with only the item's title and url filled in.
 */
final class Audioplayer_1594366182_f0eb156576$ShowTrackInfoRunnable
        implements Runnable {
    final Audioplayer_1594366182_f0eb156576
            audioplayer;
    final AudioItem item;

    Audioplayer_1594366182_f0eb156576$ShowTrackInfoRunnable(Audioplayer_1594366182_f0eb156576 _audioplayer, AudioItem _item) {
        audioplayer = _audioplayer;
        item = _item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        audioplayer.removeDialog(3);
        audioplayer.clearTrackInfo();
        // Here updatePlayerControls runs before the fields are set and before infoReady becomes
        // true.
        audioplayer.updatePlayerControls();
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        // Genre is blanked here too, which the listener does only when its TrackInfo is null.
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoUrl = item.path;
        // Reads the fields just written, so it must come after them; the blanks reach setTrackInfo
        // as empty strings rather than nulls.
        Audioplayer_1594366182_f0eb156576.updateTrackViews(audioplayer);
        audioplayer.infoReady = true;
        audioplayer.showDialog(2);
    }
}
