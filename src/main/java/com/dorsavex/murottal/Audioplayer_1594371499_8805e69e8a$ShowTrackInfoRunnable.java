/*
 * Runnable that applyTrackInfo passes to readTrackInfo. It opens dialog 2 for an item with no
 * info, taking only the location and type from the item.
 */
package com.dorsavex.murottal;

/**
 * Runnable that shows track properties when no track info is loaded.
 *
 */
final class Audioplayer_1594371499_8805e69e8a$ShowTrackInfoRunnable implements Runnable {
  final Audioplayer_1594371499_8805e69e8a outer;
  final AudioItem audioItem;

  Audioplayer_1594371499_8805e69e8a$ShowTrackInfoRunnable(final Audioplayer_1594371499_8805e69e8a outer,
      final AudioItem audioItem) {
    this.outer = outer;
    this.audioItem = audioItem;
  }

  @Override
  public final void run() {
    // Dialog 3 is the loading dialog, dialog 2 shows the track details.
    this.outer.removeDialog(3);
    Audioplayer_1594371499_8805e69e8a.clearPending(this.outer);
    // Here updateTrackViews, which only calls updatePlayerControls, runs before any track field is
    // written; the listener runs it after prepareTrackDialog.
    Audioplayer_1594371499_8805e69e8a.updateTrackViews(this.outer);
    this.outer.trackLocation = this.audioItem.path;
    // With no track info, title, artist, album and comment are all empty. Only location and type
    // come from the item.
    this.outer.trackTitle = "";
    this.outer.trackArtist = "";
    this.outer.trackAlbum = "";
    this.outer.trackComment = "";
    this.outer.trackType = this.audioItem.type;
    // Sends the empty title, artist, album and comment, plus the location, into setTrackInfo.
    Audioplayer_1594371499_8805e69e8a.prepareTrackDialog(this.outer);
    // Set before showDialog(2), as on the path that has track info.
    this.outer.trackDialogReady = true;
    this.outer.showDialog(2);
  }
}
