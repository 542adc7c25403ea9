/*
 * A cancellation flag for a SaveTask; because the field is volatile, a cancel from any thread is
 * seen by isCancelled.
 */
package com.dorsavex.murottal;

final class CancellationToken implements SaveTask {
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
