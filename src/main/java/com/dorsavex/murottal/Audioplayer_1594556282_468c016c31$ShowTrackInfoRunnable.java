/*
 * Runnable handed to readTrackInfo as the fallback. It writes the player's shared info fields from
 * the item alone, refreshes the views through refreshTrackViews and opens dialog 2.
 */
package com.dorsavex.murottal;

/**
 * Shows the item with blank track details when no track info is available.
 */
final class Audioplayer_1594556282_468c016c31$ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1594556282_468c016c31 player;

    final AudioItem item;

    Audioplayer_1594556282_468c016c31$ShowTrackInfoRunnable(final Audioplayer_1594556282_468c016c31 player,
                                         AudioItem ai) {
        super();
        this.player = player;
        item = ai;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1594556282_468c016c31.resetTrackState(player);
        // Unlike the TrackInfoListener path, playback is reset here before the fields are written.
        Audioplayer_1594556282_468c016c31.resetPlayback(player);
        // infoName takes the item title, while infoTitle, the slot the listener fills from track
        // details, is blanked here.
        player.infoName = item.title;
        player.infoTitle = "";
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoComment = "";
        // infoPath is the only other field kept from the item.
        player.infoPath = item.path;
        Audioplayer_1594556282_468c016c31.refreshTrackViews(player);
        // infoReady is set after the views refresh, then dialog 2 is shown.
        player.infoReady = true;
        player.showDialog(2);
    }
}
