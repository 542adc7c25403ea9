/*
 * Fallback handed to readTrackInfo in handleTrackInfo. It fills only title and path from the item
 * before opening dialog 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594530020_b30e14377b$ShowTrackInfoRunnable implements Runnable {
  final Audioplayer_1594530020_b30e14377b activity;
  final AudioItem item;
  
  Audioplayer_1594530020_b30e14377b$ShowTrackInfoRunnable(Audioplayer_1594530020_b30e14377b activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run() {
    // Same display path as TrackInfoDialogListener, used when no track info exists, so every
    // metadata field is blanked.
    activity.removeDialog(3);
    activity.clearTrackInfo();
    // Controls are refreshed right after clearing and before the fields are refilled. The
    // listener, by contrast, refreshes them after setting infoDialogRequested.
    activity.updatePlayerControls();
    activity.infoTitle = item.title;
    activity.infoArtist = "";
    activity.infoAlbum = "";
    activity.infoGenre = "";
    activity.infoComment = "";
    activity.infoPath = item.path;
    Audioplayer_1594530020_b30e14377b.updateTrackViews(activity);
    activity.infoDialogRequested = true;
    activity.showDialog(2);
  }
}
