/*
 * Receives the loader's result for one item and hands a load, with that item, to the player's
 * static handleTrackInfo. The error path only records some messages in errorMedia.
 */
package com.dorsavex.murottal;

/**
 * LoadCallback for an audio item.
 */
final class Audioplayer_1594598143_cdffdd9aa7$ItemLoadCallback implements MediaLoader.LoadCallback {
  Audioplayer_1594598143_cdffdd9aa7$ItemLoadCallback(final Audioplayer_1594598143_cdffdd9aa7 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onLoaded(final TrackInfo2 track) {
    Audioplayer_1594598143_cdffdd9aa7.handleTrackInfo(this.player, this.item, track);
  }

  /**
   * Only error codes -3 and -1 set errorMedia. Every other code is ignored.
   */
  @Override
  public final void onError(String media, int error) {
    if (error == MediaLoader.FILE_MISSING || error == MediaLoader.NO_SOURCE) {
      this.player.errorMedia = media;
    }
  }

  /**
   * Declared after the methods; both fields are final and set once in the constructor.
   */
  final Audioplayer_1594598143_cdffdd9aa7 player;
  private final AudioItem item;
}
