/*
 * TrackInfoListener that handleTrackInfo passes to readTrackInfo as the first handler for screen
 * 9. It merges the item's title and path with the artist, album and genre from TrackInfo,
 * publishes them through updateTrackViews and opens dialog 2. Only those three tags are ever taken
 * from TrackInfo.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594426290_e4d4af7fe3$TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1594426290_e4d4af7fe3 outer;
    final AudioItem item;

    Audioplayer_1594426290_e4d4af7fe3$TrackInfoDialogListener ( Audioplayer_1594426290_e4d4af7fe3 _outer,
                                           AudioItem item ) {
        outer = _outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo ) {
        // Closes dialog 3 before filling the info fields and then showing dialog 2.
        outer.removeDialog(3);
        // clearTrackInfo runs first and then the fields are rebuilt. updateTrackViews reads all of
        // them, so each one must be assigned before that call.
        outer.clearTrackInfo();
        outer.infoTitle = item.title;
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        }
        else {
            // Blanks are set when there is no track info, so dialog 2 never shows tags left over
            // from an earlier item.
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }

        // The comment is always cleared, with or without track info.
        outer.infoComment = "";
        outer.infoPath = item.path;
        Audioplayer_1594426290_e4d4af7fe3.updateTrackViews(outer);
        outer.infoRequested = true;
        outer.updatePlayerControls();
        outer.showDialog(2);
    }
}
