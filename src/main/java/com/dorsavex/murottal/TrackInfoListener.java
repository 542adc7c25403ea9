/*
 * Receives a TrackInfo whose tags hold empty strings in place of null.
 */
package com.dorsavex.murottal;

/**
 * Takes the tags read from a track's source.
 */
interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
