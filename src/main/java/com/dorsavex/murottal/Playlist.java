/*
 * A playlist is made of an id, name, base path, three resource ids and its tracks.
 * PlaylistExpander builds one from parallel arrays, and PlaylistLoader saves one to an app-private
 * file and reads it back. Both keep volatile state that other threads can read while they work and
 * can use to cancel between tracks. load must read fields in exactly the order save writes them.
 */
package com.dorsavex.murottal;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named list of tracks. basePath is the base URL that each track's file is joined to; the three
 * resource ids are carried from the baseline playlist to the expanded one and saved with it.
 */
public class Playlist {
    final String id;
    final String name;
    String basePath = "";
    int rFormatResId;
    int formatResId;
    int descriptionResId;
    final List<AudioItem> tracks = new ArrayList<>();

    Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    List<AudioItem> getTracks() {
        // A read-only view of the live list: callers cannot change it, but later additions through
        // tracks show up in it.
        return Collections.unmodifiableList(tracks);
    }

    /**
     * Writes a playlist to a private file with the time of the save, and reads it back. A
     * cancelled loader stops between tracks; a file that ends early or is not a playlist fails.
     */
    static class PlaylistLoader {
        enum State { PENDING, READING, WRITING, DONE, FAILED, CANCELLED }

        /**
         * The first int of every file; load rejects any other value.
         */
        private static final int VERSION = 1;

        /**
         * Volatile so that CANCELLED, which no method here sets and a caller writes directly,
         * stops load between tracks.
         */
        volatile State state = State.PENDING;
        /**
         * Save time in milliseconds, set by save and restored by load from the file.
         */
        long timestamp;
        private Playlist playlist;

        PlaylistLoader() {
        }

        PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        void load(Context context, String filename) throws IOException {
            state = State.READING;
            try (DataInputStream in = new DataInputStream(context.openFileInput(filename))) {
                // Layout: version int, timestamp long, id, name and basePath as UTF strings, three
                // resource id ints, track count, then title, description, path and type for each
                // track.
                if (in.readInt() != VERSION) {
                    throw new IOException("Not a playlist file: " + filename);
                }
                timestamp = in.readLong();
                Playlist read = new Playlist(in.readUTF(), in.readUTF());
                read.basePath = in.readUTF();
                read.rFormatResId = in.readInt();
                read.formatResId = in.readInt();
                read.descriptionResId = in.readInt();
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    if (state == State.CANCELLED) {
                        // Returns without an exception, leaving playlist as it was and state
                        // CANCELLED.
                        return;
                    }
                    read.tracks.add(new AudioItem(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
                }
                // Assigned only after every track is read, so a failed or cancelled load never
                // exposes a partial playlist.
                playlist = read;
                state = State.DONE;
            } catch (IOException e) {
                // Keeps CANCELLED if a cancel came first; a file that ends early raises
                // EOFException, an IOException, and also ends up FAILED.
                if (state != State.CANCELLED) {
                    state = State.FAILED;
                }
                throw e;
            }
        }

        void save(Context context, String filename) throws IOException {
            state = State.WRITING;
            // MODE_PRIVATE replaces any earlier file of that name.
            try (DataOutputStream out = new DataOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
                // Taken only after the file opens, so a file that cannot be opened leaves the old
                // timestamp.
                timestamp = System.currentTimeMillis();
                out.writeInt(VERSION);
                out.writeLong(timestamp);
                out.writeUTF(playlist.id);
                out.writeUTF(playlist.name);
                out.writeUTF(playlist.basePath);
                out.writeInt(playlist.rFormatResId);
                out.writeInt(playlist.formatResId);
                out.writeInt(playlist.descriptionResId);
                // The count comes before the tracks so load knows how many four-string records
                // follow.
                out.writeInt(playlist.tracks.size());
                for (AudioItem item : playlist.tracks) {
                    // writeUTF rejects null, so id, name, basePath and every track field must be
                    // non-null to save.
                    out.writeUTF(item.title);
                    out.writeUTF(item.description);
                    out.writeUTF(item.path);
                    out.writeUTF(item.type);
                }
                state = State.DONE;
            } catch (IOException e) {
                state = State.FAILED;
                throw e;
            }
        }

        Playlist buildPlaylist(Context context) {
            // null unless a playlist was given to the constructor or a load finished.
            return playlist;
        }

        boolean isCancelled() {
            return state == State.CANCELLED;
        }

        boolean hasFailed() {
            return state == State.FAILED;
        }

        boolean isReading() {
            return state == State.READING;
        }

        boolean isWriting() {
            return state == State.WRITING;
        }
    }

    /**
     * Builds a playlist from parallel arrays of files, titles, descriptions and track types, each
     * file joined to basePath.
     */
    static class PlaylistExpander {
        private final String id;
        private final String name;
        String basePath = "";
        int rFormatResId;
        int formatResId;
        int descriptionResId;
        /**
         * Empty until setTracks is called, so build on a fresh expander yields a playlist with no
         * tracks.
         */
        private String[] files = new String[0];
        private String[] titles;
        private String[] descriptions;
        private String[] trackTypes;
        /**
         * Other threads can poll these: pending until build starts, running while it runs,
         * cancelled once cancel is called.
         */
        private volatile boolean pending = true;
        private volatile boolean running;
        private volatile boolean cancelled;

        PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            this.files = files;
            this.titles = titles;
            this.descriptions = descriptions;
            this.trackTypes = trackTypes;
            return this;
        }

        /**
         * Returns null when cancelled. A title, description or type missing at a file's index is
         * left empty.
         */
        Playlist build() {
            pending = false;
            running = true;
            try {
                Playlist playlist = new Playlist(id, name);
                playlist.basePath = basePath;
                playlist.rFormatResId = rFormatResId;
                playlist.formatResId = formatResId;
                playlist.descriptionResId = descriptionResId;
                // files sets the track count; shorter title, description or type arrays leave the
                // remaining values empty through at().
                for (int i = 0; i < files.length; i++) {
                    if (cancelled) {
                        // Checked before each track, so a cancel gives null, not a partial
                        // playlist; with no files the loop never runs and a playlist is returned
                        // even after a cancel.
                        return null;
                    }
                    // Path is plain concatenation with no slash added: basePath "a/" and file
                    // "001.mp3" give "a/001.mp3", but basePath "a" gives "a001.mp3".
                    playlist.tracks.add(new AudioItem(at(titles, i), at(descriptions, i),
                            basePath + files[i], at(trackTypes, i)));
                }
                return playlist;
            } finally {
                // Cleared even when build returns null or throws.
                running = false;
            }
        }

        private static String at(String[] values, int i) {
            // A null array or an index past its end gives "": with two titles, index 2 gets "".
            return values != null && i < values.length ? values[i] : "";
        }

        void cancel() {
            cancelled = true;
        }

        boolean isCancelled() {
            return cancelled;
        }

        boolean isRunning() {
            return running;
        }

        boolean isPending() {
            return pending;
        }
    }
}
