package com.dorsavex.murottal;

/**
 * The tags that MediaMetadataRetriever reads from a track; a missing tag is null.
 */
public class TrackInfo {
    final String title;
    final String artist;
    final String album;
    final String year;
    final String genre;

    TrackInfo(String title, String artist, String album, String year, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.genre = genre;
    }

    boolean isEmpty() {
        return title == null && artist == null && album == null && year == null && genre == null;
    }
}
