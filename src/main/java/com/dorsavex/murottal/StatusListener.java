/*
 * Callback for a cache item's new status, given with the key of that item.
 */
package com.dorsavex.murottal;

interface StatusListener {
    void onStatusChanged(String key, CacheItem.Status status);
}
