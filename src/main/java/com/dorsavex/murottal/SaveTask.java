/*
 * cancel() marks the work cancelled and isCancelled() reports whether that has happened.
 */
package com.dorsavex.murottal;

/**
 * Lets a running load or save of an audio cache be cancelled from another thread.
 */
interface SaveTask {
    void cancel();

    boolean isCancelled();
}
