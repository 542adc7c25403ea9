package com.dorsavex.murottal;

/**
 * Shows dialog 2 for an item with empty track info fields.
 */
final class Audioplayer_1594436100_ffeb9ec94a$ShowTrackInfoRunnable
implements Runnable {
    final Audioplayer_1594436100_ffeb9ec94a this$0;
    final AudioItem val$item;

    Audioplayer_1594436100_ffeb9ec94a$ShowTrackInfoRunnable(Audioplayer_1594436100_ffeb9ec94a audioplayer_1594436100_ffeb9ec94a, AudioItem audioItem) {
        this.this$0 = audioplayer_1594436100_ffeb9ec94a;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        // Mirrors the listener path with no track info. Dialog 3 goes first, then dialog 2 is
        // shown.
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.updatePlayerControls();
        this.this$0.trackTitle = this.val$item.title;
        // Cleared so nothing from a previously shown item remains.
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$item.path;
        Audioplayer_1594436100_ffeb9ec94a.updateTrackViews(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
