/*
 * Listener given to readTrackInfo. It closes dialog 3, clears old state, writes item and track
 * details into the player's info fields and refreshes the views, then stops playback and opens
 * dialog 2. It shares these fields and the static helpers with the fallback runnable, which does
 * the same without details.
 */
package com.dorsavex.murottal;

/**
 * Fills the player's track fields for the item once its track info arrives.
 */
final class Audioplayer_1594556282_468c016c31$TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1594556282_468c016c31 player;

    final AudioItem item;

    Audioplayer_1594556282_468c016c31$TrackInfoDialogListener(final Audioplayer_1594556282_468c016c31 player,
                                         AudioItem ai) {
        super();
        this.player = player;
        item = ai;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        player.removeDialog(3);
        // Old track state is cleared before the new fields are written, so nothing from the
        // previous track survives.
        Audioplayer_1594556282_468c016c31.resetTrackState(player);
        // infoName always holds the item title and infoTitle the title from the details, so the
        // two may differ.
        player.infoName = item.title;
        // Without track info the title, artist and album are blank instead of left from before.
        if (ti != null) {
            player.infoTitle = ti.title;
            player.infoArtist = ti.artist;
            player.infoAlbum = ti.album;
        }
        else {
            player.infoTitle = "";
            player.infoArtist = "";
            player.infoAlbum = "";
        }
        // Blank on every path; nothing from TrackInfo is read into it.
        player.infoComment = "";
        player.infoPath = item.path;
        Audioplayer_1594556282_468c016c31.refreshTrackViews(player);
        // infoReady is set only after every field and view is updated. Playback is then reset and
        // dialog 2 shown.
        player.infoReady = true;
        Audioplayer_1594556282_468c016c31.resetPlayback(player);
        player.showDialog(2);
    }
}
