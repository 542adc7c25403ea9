/*
 * Listener passed to readTrackInfo. It closes dialog 3, clears state and writes the item's title
 * and path plus the details into the player's fields. It then refreshes the views, marks
 * trackInfoReady and opens dialog 2.
 */
package com.dorsavex.murottal;

/**
 * TrackInfoListener
 */
final class Audioplayer_1594598143_cdffdd9aa7$TrackInfoDialogListener implements TrackInfoListener {
  Audioplayer_1594598143_cdffdd9aa7$TrackInfoDialogListener(final Audioplayer_1594598143_cdffdd9aa7 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo info) {
    this.player.removeDialog(3);
    this.player.clearTrackInfo();
    // The title comes from the item, never from the details.
    this.player.infoTitle = this.item.title;
    // With no track info, artist, album and year are blank rather than null. The comment is always
    // blank.
    if (info != null) {
      this.player.infoArtist = info.artist;
      this.player.infoAlbum = info.album;
      this.player.infoYear = info.year;
    } else {
      this.player.infoArtist = "";
      this.player.infoAlbum = "";
      this.player.infoYear = "";
    }

    this.player.infoComment = "";
    // infoUrl likewise always takes the item's path.
    this.player.infoUrl = this.item.path;
    Audioplayer_1594598143_cdffdd9aa7.updateTrackViews(this.player);
    // trackInfoReady is set before updatePlayerControls and showDialog(2) run.
    this.player.trackInfoReady = true;
    // Unlike the fallback, controls are refreshed only after the fields are filled.
    this.player.updatePlayerControls();
    this.player.showDialog(2);
  }

  final Audioplayer_1594598143_cdffdd9aa7 player;
  private final AudioItem item;
}
