/*
 * Listener called for one item of Audioplayer_1594371499_8805e69e8a, with a TrackInfo that may be
 * null. It clears pending info and writes location, title, artist, album, comment and type onto
 * the screen. It then hands them to setTrackInfo through prepareTrackDialog, raises
 * trackDialogReady, refreshes the player controls and opens dialog 2.
 */
package com.dorsavex.murottal;

/**
 * Callback to receive audio item's track info loading results.
 *
 */
final class Audioplayer_1594371499_8805e69e8a$TrackInfoDialogListener implements TrackInfoListener {
  final Audioplayer_1594371499_8805e69e8a outer;
  final AudioItem audioItem;

  Audioplayer_1594371499_8805e69e8a$TrackInfoDialogListener(final Audioplayer_1594371499_8805e69e8a outer,
      final AudioItem audioItem) {
    this.outer = outer;
    this.audioItem = audioItem;
  }

  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
    // Dialog 3 is the loading dialog, dialog 2 shows the track details.
    this.outer.removeDialog(3);
    Audioplayer_1594371499_8805e69e8a.clearPending(this.outer);
    this.outer.trackLocation = this.audioItem.path;
    // A null trackInfo clears title, artist and album, so no values from a track shown earlier
    // remain.
    if (trackInfo != null) {
      // Unlike the other screens' listeners, the title here comes from trackInfo rather than from
      // the item.
      this.outer.trackTitle = trackInfo.title;
      this.outer.trackArtist = trackInfo.artist;
      this.outer.trackAlbum = trackInfo.album;
    }
    else {
      this.outer.trackTitle = "";
      this.outer.trackArtist = "";
      this.outer.trackAlbum = "";
    }
    // The comment field is always cleared and never taken from trackInfo.
    this.outer.trackComment = "";
    // The type always comes from the item, whether or not trackInfo is null.
    this.outer.trackType = this.audioItem.type;
    // The fields are filled and the dialog prepared before the ready flag is set and dialog 2 is
    // shown.
    Audioplayer_1594371499_8805e69e8a.prepareTrackDialog(this.outer);
    this.outer.trackDialogReady = true;
    // updateTrackViews only calls updatePlayerControls, and here it runs after trackDialogReady is
    // set.
    Audioplayer_1594371499_8805e69e8a.updateTrackViews(this.outer);
    this.outer.showDialog(2);
  }
}
