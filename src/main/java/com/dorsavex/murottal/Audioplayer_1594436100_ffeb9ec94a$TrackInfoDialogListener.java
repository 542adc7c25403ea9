package com.dorsavex.murottal;

/**
 * A listener invoked with the track info of an item; it fills in the track
 * info fields (empty if there is no info) and shows dialog 2.
 */
final class Audioplayer_1594436100_ffeb9ec94a$TrackInfoDialogListener
implements TrackInfoListener {
    final Audioplayer_1594436100_ffeb9ec94a this$0;
    final AudioItem val$item;

    Audioplayer_1594436100_ffeb9ec94a$TrackInfoDialogListener(Audioplayer_1594436100_ffeb9ec94a audioplayer_1594436100_ffeb9ec94a, AudioItem audioItem) {
        this.this$0 = audioplayer_1594436100_ffeb9ec94a;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        // Title and path come from the item, so they are filled in even when trackInfo is null.
        this.this$0.trackTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackYear = trackInfo.year;
        } else {
            // Empty strings rather than null, so the fields always hold a value.
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$item.path;
        Audioplayer_1594436100_ffeb9ec94a.updateTrackViews(this.this$0);
        // Set before showDialog(2) so the flag is already true when the dialog appears.
        this.this$0.showingTrackInfo = true;
        this.this$0.updatePlayerControls();
        this.this$0.showDialog(2);
    }
}
