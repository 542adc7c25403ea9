/*
 * Used by readTrackInfo when there are no details. It closes dialog 3, clears state, refreshes
 * controls, fills title and url from the item, blanks the rest, refreshes the views and opens
 * dialog 2.
 */
package com.dorsavex.murottal;

/**
 * Shows the track info dialog without track details.
 */
final class Audioplayer_1594598143_cdffdd9aa7$ShowTrackInfoRunnable implements Runnable {
  Audioplayer_1594598143_cdffdd9aa7$ShowTrackInfoRunnable(final Audioplayer_1594598143_cdffdd9aa7 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run() {
    this.player.removeDialog(3);
    this.player.clearTrackInfo();
    this.player.updatePlayerControls();
    this.player.infoTitle = this.item.title;
    this.player.infoArtist = "";
    this.player.infoAlbum = "";
    this.player.infoYear = "";
    this.player.infoComment = "";
    this.player.infoUrl = this.item.path;
    Audioplayer_1594598143_cdffdd9aa7.updateTrackViews(this.player);
    // Set after updateTrackViews and before showDialog, the same order the listener uses.
    this.player.trackInfoReady = true;
    this.player.showDialog(2);
  }

  final Audioplayer_1594598143_cdffdd9aa7 player;
  private final AudioItem item;
}
