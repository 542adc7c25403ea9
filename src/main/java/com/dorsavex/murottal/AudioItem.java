/*
 * An immutable value that the track list shows; its path is the key for caching and playback.
 */
package com.dorsavex.murottal;

/**
 * One track of a playlist: its title, description, the URL it is fetched from and its track type.
 */
public class AudioItem {
    final String title;
    final String description;
    final String path;
    final String type;

    AudioItem(String title, String description, String path, String type) {
        this.title = title;
        this.description = description;
        this.path = path;
        this.type = type;
    }
}
