package com.dorsavex.murottal;

/**
 * Shows the track info dialog without track details.
 */
final class Audioplayer_1594598143_cdffdd9aa7$18 implements Runnable {
  Audioplayer_1594598143_cdffdd9aa7$18(final Audioplayer_1594598143_cdffdd9aa7 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run() {
    this.player.removeDialog(3);
    Audioplayer_1594598143_cdffdd9aa7.access$5300(this.player);
    Audioplayer_1594598143_cdffdd9aa7.access$5500(this.player);
    this.player.infoTitle = this.item.title;
    this.player.infoArtist = "";
    this.player.infoAlbum = "";
    this.player.infoYear = "";
    this.player.infoComment = "";
    this.player.infoUrl = this.item.path;
    Audioplayer_1594598143_cdffdd9aa7.access$5100(this.player);
    this.player.trackInfoReady = true;
    this.player.showDialog(2);
  }

  final Audioplayer_1594598143_cdffdd9aa7 player;
  private final AudioItem item;
}
