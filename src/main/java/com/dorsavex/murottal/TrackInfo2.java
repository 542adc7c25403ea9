/*
 * Holds one source string, set at construction and never changed.
 */
package com.dorsavex.murottal;

/**
 * A track's source as MediaLoader resolved it: its downloaded file, or else its URL.
 */
public class TrackInfo2 {
    final String source;

    TrackInfo2(String source) {
        this.source = source;
    }
}
