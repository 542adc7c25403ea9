/*
 * Drives one screen. It binds AudioCacheService for per-track cache state, starts its playlist
 * manager to load the saved playlist, and listens through LocalBroadcastManager for playlist,
 * cache and playback events. A missing playlist file leads to expandPlaylist, whose
 * PLAYLIST_EXPANDED broadcast then fills the list, and each row shows its track's cache status. A
 * tap goes to play, which starts AudioService or a download with an autoplay intent. The
 * long-press menu feeds MediaLoader and readTrackInfo, whose helper classes fill the track fields
 * and swap dialog 3 for dialog 2.
 */
package com.dorsavex.murottal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen 1, and the base of every other screen: the playlist from the screen's own playlist
 * manager, a tap to play a track, and a long-press menu for track info and the audio cache.
 * Dialog 3 is the loading dialog and dialog 2 the track info dialog.
 */
public class Audioplayer extends Activity {
    static final String CACHE = "com.example.murottal.AudioCache.broadcast.";
    static final String EXTRA = "com.example.murottal.extra.";

    /**
     * The contents of dialog 2, filled by the track info helpers and pushed into the views by
     * updateTrackViews.
     */
    String trackName = "";
    String trackTitle = "";
    String trackArtist = "";
    String trackAlbum = "";
    String trackComment = "";
    String trackLocation = "";
    boolean trackDialogPending;
    String statusMessage;

    final List<AudioItem> tracks = new ArrayList<>();
    /**
     * The latest status per track URL from STATUS_CHANGE broadcasts; statusOf ranks it above the
     * cache's own downloaded flag.
     */
    private final Map<String, String> cacheStatus = new HashMap<>();
    private TrackAdapter adapter;
    private TextView statusView;
    private TextView nowPlayingView;
    private Button playPauseButton;
    private View trackInfoView;
    /**
     * Null until the service binds and again after it disconnects; every use checks for null
     * first.
     */
    AudioCacheApi cache;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // switchCache points the service at this screen's cache file before any row asks for
            // status. The refresh redraws rows that were bound while cache was still null.
            if (binder instanceof ServiceBinder) {
                cache = (AudioCacheApi) ((ServiceBinder<?>) binder).getService();
                cache.switchCache(cacheFilename());
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cache = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Built the same way as the actions registered in onCreate, so the comparisons below
            // match those registrations.
            String prefix = actionPrefix() + "broadcast.";
            if ((prefix + "PLAYLIST_LOADED").equals(action) || (prefix + "PLAYLIST_EXPANDED").equals(action)) {
                showPlaylist(getCurrentPlaylist());
            } else if ((prefix + "PLAYLIST_NOT_LOADED").equals(action)) {
                // No saved playlist yet: the default one is built and expanded, and its
                // PLAYLIST_EXPANDED broadcast later arrives through this receiver.
                expandPlaylist();
            } else if ((prefix + "ERROR").equals(action)) {
                statusView.setText(getString(R.string.playlist_error, intent.getStringExtra(extraPrefix() + "STATUS")));
                statusView.setVisibility(View.VISIBLE);
            } else if ((CACHE + "STATUS_CHANGE").equals(action)) {
                // Keyed by the FILE extra; statusOf looks entries up by the track URL.
                cacheStatus.put(intent.getStringExtra(EXTRA + "FILE"), intent.getStringExtra(EXTRA + "STATUS"));
                adapter.notifyDataSetChanged();
            } else if (AudioService.BROADCAST_STATE.equals(action)) {
                updatePlayerControls();
            }
        }
    };

    // The screen's own playlist manager. Every other screen overrides these with its own.

    Class<? extends Service> managerClass() {
        return Audioplayer_1594343632_78d05a29a1_PlaylistManager.class;
    }

    String actionPrefix() {
        return Audioplayer_1594343632_78d05a29a1_PlaylistManager.getPrefix();
    }

    String extraPrefix() {
        return "com.example.murottal.PlaylistManager.extra.";
    }

    String expandAction() {
        return actionPrefix() + "action.EXPAND";
    }

    Intent createLoadIntent(String filename) {
        return Audioplayer_1594343632_78d05a29a1_PlaylistManager.createLoadIntent(this, filename);
    }

    Playlist getCurrentPlaylist() {
        return Audioplayer_1594343632_78d05a29a1_PlaylistManager.getLoadedPlaylist();
    }

    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594343632_78d05a29a1_PlaylistManager.setLoadedPlaylist(playlist);
    }

    MediaLoader.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer$ItemLoadCallback(this, item);
    }

    /**
     * Named after the runtime class, so each screen class gets its own files, such as
     * "Audioplayer.playlist" and "Audioplayer.cache".
     */
    String playlistFilename() {
        return getClass().getSimpleName() + ".playlist";
    }

    String cacheFilename() {
        return getClass().getSimpleName() + ".cache";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.screen_title, MainActivity.screenNumber(getClass())));
        setContentView(R.layout.audioplayer);
        statusView = findViewById(R.id.status);
        nowPlayingView = findViewById(R.id.now_playing);
        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(v -> startService(new Intent(
                AudioService.isPlaying() ? AudioService.ACTION_PAUSE : AudioService.ACTION_RESUME,
                null, this, AudioService.class)));
        // The views and the adapter are set up before the receiver is registered and the service
        // is bound, because both callbacks use the adapter.
        RecyclerView list = findViewById(R.id.tracks);
        list.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        adapter = new TrackAdapter();
        list.setAdapter(adapter);
        updatePlayerControls();

        String prefix = actionPrefix() + "broadcast.";
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
            filter.addAction(prefix + name);
        }
        filter.addAction(CACHE + "STATUS_CHANGE");
        filter.addAction(AudioService.BROADCAST_STATE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // Started last, after the receiver that the load's broadcasts need is registered.
        startService(createLoadIntent(playlistFilename()));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    /**
     * No saved playlist: the baseline playlist becomes current and is expanded from the arrays,
     * then saved under this screen's file name.
     */
    private void expandPlaylist() {
        // Named and titled after this screen, with the audio base URL from resources as its base
        // path.
        Playlist baseline = new Playlist(getClass().getSimpleName(), getTitle().toString());
        baseline.basePath = getString(R.string.audio_base_url);
        setCurrentPlaylist(baseline);
        String extra = extraPrefix();
        Intent expand = new Intent(expandAction(), null, this, managerClass());
        expand.putExtra(extra + "FILES_RES_ID", R.array.files);
        expand.putExtra(extra + "TITLES_RES_ID", R.array.titles);
        expand.putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.descriptions);
        expand.putExtra(extra + "TRACK_TYPES_RES_ID", R.array.track_types);
        // playlistFilename is the same file that onCreate's load asks for, so once the expanded
        // playlist is saved a later launch finds it.
        expand.putExtra(extra + "FILENAME", playlistFilename());
        expand.putExtra(extra + "SAVE_AFTER_EXPANDING", true);
        startService(expand);
    }

    private void showPlaylist(Playlist playlist) {
        // A null playlist empties the list; the error line is hidden either way.
        tracks.clear();
        if (playlist != null) {
            tracks.addAll(playlist.getTracks());
        }
        statusView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * A downloaded track plays at once; any other is downloaded first and played by the autoplay
     * intent when its download ends.
     */
    void play(AudioItem item) {
        // Taps before the cache service binds do nothing.
        if (cache == null) {
            return;
        }
        Intent play = AudioService.createPlayIntent(this, cacheFilename(), item.path, item.title);
        if (cache.isCached(item.path) && new java.io.File(cache.getFilePath(item.path)).exists()) {
            startService(play);
        } else {
            // The request code is the track URL's hash code, so tracks with different hash codes
            // get separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras when the
            // same track is tapped again. FLAG_IMMUTABLE keeps whoever sends the intent from
            // changing it.
            PendingIntent autoplay = PendingIntent.getService(this, item.path.hashCode(), play,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            cache.downloadFile(item.path, false, true, autoplay);
        }
    }

    void onTrackMenu(AudioItem item, int which) {
        // which is the index into R.array.track_menu: 0 shows track info, 1 queues a download, 2
        // cancels it and 3 deletes the cached file.
        if (which == 0) {
            showDialog(3);
            // Track info works without the cache: when the track isn't downloaded, MediaLoader
            // gets null for the cached path and uses only the item.
            String cached = cache != null && cache.isCached(item.path) ? cache.getFilePath(item.path) : null;
            MediaLoader.load(item, cached, createLoadCallback(item));
        } else if (cache != null && which == 1) {
            cache.queueDownload(item.path);
        } else if (cache != null && which == 2) {
            cache.cancelDownload(item.path);
        } else if (cache != null && which == 3) {
            cache.deleteCache(item.path);
        }
    }

    /**
     * Reads the tags of a loaded source off the UI thread, then on the UI thread hands them to the
     * listener, runs noTags when the source has none, or failed when it can't be read.
     */
    final void readTrackInfo(final TrackInfo2 loaded, final TrackInfoListener listener,
                             final Runnable noTags, final Runnable failed) {
        // A missing source counts as a failure and is posted like the worker's errors, so failed
        // always runs on the UI thread.
        if (loaded == null) {
            runOnUiThread(failed);
            return;
        }
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(loaded.source);
                TrackInfo info = new TrackInfo(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR),
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
                // A source with no tags at all, as judged by TrackInfo.isEmpty, goes to noTags,
                // which shows only the name and location.
                runOnUiThread(info.isEmpty() ? noTags : () -> listener.onTrackInfo(info));
            } catch (RuntimeException e) {
                runOnUiThread(failed);
            } finally {
                // Errors from release are swallowed, so they can't replace the result already
                // posted.
                try {
                    retriever.release();
                } catch (java.io.IOException | RuntimeException ignored) {
                }
            }
        }).start();
    }

    /**
     * Wires the three outcomes of readTrackInfo to the helper classes for one track; MediaLoader's
     * callback calls it once a source is loaded.
     */
    static void handleTrackInfo(Audioplayer screen, AudioItem item, TrackInfo2 loaded) {
        screen.readTrackInfo(loaded, new Audioplayer$TrackInfoDialogListener(screen, item),
                new Audioplayer$ShowTrackInfoRunnable(screen, item),
                new Audioplayer$TrackInfoErrorRunnable(screen));
    }

    static void updateTrackViews(Audioplayer screen) {
        // Eight values in INFO_VIEWS order. Year and genre are passed as null, so those rows are
        // always hidden in dialog 2.
        screen.setTrackInfo(screen.trackName, screen.trackTitle, screen.trackArtist, screen.trackAlbum,
                null, null, screen.trackComment, screen.trackLocation);
    }

    private View trackInfoView() {
        // Inflated once and reused, so the helpers can fill it before dialog 2 exists.
        if (trackInfoView == null) {
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.track_info, null);
        }
        return trackInfoView;
    }

    private static final int[] INFO_VIEWS = {R.id.info_name, R.id.info_title, R.id.info_artist,
            R.id.info_album, R.id.info_year, R.id.info_genre, R.id.info_comment, R.id.info_location};
    private static final int[] INFO_LABELS = {R.string.info_name, R.string.info_title, R.string.info_artist,
            R.string.info_album, R.string.info_year, R.string.info_genre, R.string.info_comment,
            R.string.info_location};

    /**
     * Puts a track's info into dialog 2's views; a null value hides its row.
     */
    final void setTrackInfo(String... values) {
        // values matches INFO_VIEWS by index, and missing trailing values count as null. Example:
        // setTrackInfo("x") shows only the name row and hides the other seven.
        for (int i = 0; i < INFO_VIEWS.length; i++) {
            TextView view = trackInfoView().findViewById(INFO_VIEWS[i]);
            String value = i < values.length ? values[i] : null;
            view.setVisibility(value == null ? View.GONE : View.VISIBLE);
            view.setText(getString(INFO_LABELS[i]) + ": " + (value == null ? "" : value));
        }
    }

    final void clearTrackInfo() {
        // Empty strings, not nulls, so every row stays visible with a blank value.
        setTrackInfo("", "", "", "", "", "", "", "");
    }

    final void updatePlayerControls() {
        String playing = AudioService.getNowPlaying();
        nowPlayingView.setText(playing == null ? ""
                : getString(AudioService.isPlaying() ? R.string.now_playing : R.string.paused, playing));
        playPauseButton.setText(AudioService.isPlaying() ? R.string.pause : R.string.play);
        // Disabled while nothing is loaded. Its click sends PAUSE while playing and RESUME
        // otherwise.
        playPauseButton.setEnabled(playing != null);
    }

    final void stopPlayback() {
        // STOP releases the player and stops AudioService.
        startService(new Intent(AudioService.ACTION_STOP, null, this, AudioService.class));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3) {
            // The Activity keeps a dialog created here until removeDialog(3), which every track
            // info helper calls.
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.loading));
            return dialog;
        } else if (id == 2) {
            View view = trackInfoView();
            // A view can have only one parent, so the shared info view is detached from any
            // earlier dialog before a new one takes it.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return new AlertDialog.Builder(this).setTitle(R.string.track_info).setView(view)
                    .setPositiveButton(R.string.ok, null).create();
        }
        return super.onCreateDialog(id);
    }

    private String statusOf(AudioItem item) {
        // A broadcast status comes first. Without one, a downloaded track shows DOWNLOADED, and
        // any other track an empty label.
        String status = cacheStatus.get(item.path);
        if (status == null && cache != null && cache.isCached(item.path)) {
            status = CacheItem.Status.DOWNLOADED.name();
        }
        return status == null ? "" : status;
    }

    private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_row, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AudioItem item = tracks.get(position);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.track_title)).setText(item.title);
            ((TextView) row.findViewById(R.id.track_description)).setText(item.description);
            ((TextView) row.findViewById(R.id.track_status)).setText(statusOf(item));
            // Listeners are set on every bind because recycled rows are reused for other tracks.
            row.setOnClickListener(v -> play(item));
            row.setOnLongClickListener(v -> {
                new AlertDialog.Builder(Audioplayer.this).setTitle(item.title)
                        .setItems(R.array.track_menu, (dialog, which) -> onTrackMenu(item, which))
                        .show();
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
