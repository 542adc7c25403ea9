/*
 * Holds five text tags that are never null, so callers can show or join them without null checks.
 */
package com.dorsavex.murottal;

/**
 * The tags that MediaMetadataRetriever reads from a track; a missing tag is empty.
 */
public class TrackInfo {
    final String title;
    final String artist;
    final String album;
    final String year;
    final String genre;

    TrackInfo(String title, String artist, String album, String year, String genre) {
        this.title = title == null ? "" : title;
        this.artist = artist == null ? "" : artist;
        this.album = album == null ? "" : album;
        this.year = year == null ? "" : year;
        this.genre = genre == null ? "" : genre;
    }

    boolean isEmpty() {
        // The joined tags are empty only when all five are empty, so a track whose tags all came
        // in as null counts as empty, and one non-empty tag makes it false.
        return (title + artist + album + year + genre).isEmpty();
    }
}
