/*
 * Fallback runnable for readTrackInfo. It fills title and path from the item, blanks reciter,
 * source, album and extra, refreshes views through updateTrackViews, sets pending and opens dialog
 * 2.
 */
package com.dorsavex.murottal;

final class Audioplayer_1594600538_518c088bfd$ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1594600538_518c088bfd activity;
    final AudioItem item;

    Audioplayer_1594600538_518c088bfd$ShowTrackInfoRunnable(Audioplayer_1594600538_518c088bfd activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown. All metadata except the title and path is
        // blanked because no track info is available.
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        // Controls are refreshed before any field is written, while the listener refreshes them
        // after setting pending.
        this.activity.updatePlayerControls();
        this.activity.title = this.item.title;
        this.activity.reciter = "";
        this.activity.source = "";
        this.activity.album = "";
        this.activity.extra = "";
        this.activity.path = this.item.path;
        // Runs after the field writes because it reads them back from the screen.
        Audioplayer_1594600538_518c088bfd.updateTrackViews(this.activity);
        this.activity.pending = true;
        this.activity.showDialog(2);
    }
}
