/*
 * Listener that readTrackInfo calls for one item of Audioplayer_1594366182_f0eb156576, with a
 * TrackInfo that may be null. It writes the screen's info fields, passes them to setTrackInfo
 * through updateTrackViews, raises infoReady and opens dialog 2.
 */
package com.dorsavex.murottal;

/**
 * Fills the info fields for one item, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1594366182_f0eb156576$TrackInfoDialogListener
        implements TrackInfoListener {
    final Audioplayer_1594366182_f0eb156576
            audioplayer;
    final AudioItem item;

    Audioplayer_1594366182_f0eb156576$TrackInfoDialogListener(Audioplayer_1594366182_f0eb156576 _audioplayer, AudioItem _item) {
        audioplayer = _audioplayer;
        item = _item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audioplayer.removeDialog(3);
        audioplayer.clearTrackInfo();
        audioplayer.infoTitle = item.title;
        // Without track info the artist, album and genre are blanked. The title and url always
        // come from the item.
        if (trackinfo != null) {
            audioplayer.infoArtist = trackinfo.artist;
            audioplayer.infoAlbum = trackinfo.album;
            // Only artist, album and genre are taken from trackinfo; the title stays the item's
            // own even when trackinfo has one.
            audioplayer.infoGenre = trackinfo.genre;
        } else {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoGenre = "";
        }
        // The comment is blank even when track info is present.
        audioplayer.infoComment = "";
        audioplayer.infoUrl = item.path;
        // Must follow the field writes, because updateTrackViews reads them; genre lands in the
        // sixth argument of setTrackInfo and the fifth is null.
        Audioplayer_1594366182_f0eb156576.updateTrackViews(audioplayer);
        // infoReady is set before updatePlayerControls and showDialog(2) run.
        audioplayer.infoReady = true;
        audioplayer.updatePlayerControls();
        audioplayer.showDialog(2);
    }
}
