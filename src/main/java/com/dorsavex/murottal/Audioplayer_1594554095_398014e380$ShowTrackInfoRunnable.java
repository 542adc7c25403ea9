/*
 * Fallback runnable handed to readTrackInfo. It fills the screen's shared info fields from the
 * item alone, pushes them out through updateTrackViews and opens dialog 2, working on the same
 * fields as the details listener.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594554095_398014e380$ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1594554095_398014e380 activity;
    final AudioItem item;
    
    Audioplayer_1594554095_398014e380$ShowTrackInfoRunnable
    (Audioplayer_1594554095_398014e380 outer, AudioItem item)
    {
        this.activity = outer;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Same display as the details callback but with no details: every field except title and
        // URL is cleared so nothing from an earlier track remains.
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.updatePlayerControls();
        
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.path;
        // Must follow the field writes, since updateTrackViews reads infoTitle through infoUrl
        // straight from the screen.
        Audioplayer_1594554095_398014e380.updateTrackViews(this.activity);
        
        // Set before showDialog(2), so the flag is already true by the time showDialog is called.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
