/*
 * A mutable record of one cached audio file; a new item, as empty() returns, has empty paths, no
 * progress, is not downloaded and has status READY.
 */
package com.dorsavex.murottal;

/**
 * One entry of an audio cache: where its file is, whether it is downloaded, and its status.
 */
public class CacheItem {
    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    String path = "";
    String tempPath = "";
    boolean downloaded;
    Status status = Status.READY;
    int progress;

    static CacheItem empty() {
        return new CacheItem();
    }
}
