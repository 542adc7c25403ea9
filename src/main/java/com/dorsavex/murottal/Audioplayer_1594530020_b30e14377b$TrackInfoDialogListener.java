/*
 * Receives the TrackInfo that readTrackInfo delivers for one item and writes it into the screen's
 * info fields together with the item's title and path. It then pushes the fields to the views and
 * opens dialog 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594530020_b30e14377b$TrackInfoDialogListener implements TrackInfoListener {
  final Audioplayer_1594530020_b30e14377b activity;
  final AudioItem item;
  
  Audioplayer_1594530020_b30e14377b$TrackInfoDialogListener(Audioplayer_1594530020_b30e14377b activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    activity.removeDialog(3);
    activity.clearTrackInfo();
    activity.infoTitle = item.title;
    // Without track info the fields are blanked, so the dialog never shows a previous track's
    // artist, album or genre.
    if (trackInfo != null) {
      activity.infoArtist = trackInfo.artist;
      activity.infoAlbum = trackInfo.album;
      activity.infoGenre = trackInfo.genre;
    } else {
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoGenre = "";
    }
    // The comment is blanked in both branches, and the path always comes from the item.
    activity.infoComment = "";
    activity.infoPath = item.path;
    Audioplayer_1594530020_b30e14377b.updateTrackViews(activity);
    // Set before showDialog(2); dialog 3 is removed first.
    activity.infoDialogRequested = true;
    // Controls are refreshed after the flag is set and just before dialog 2 opens.
    activity.updatePlayerControls();
    activity.showDialog(2);
  }
}
