/*
 * A one-shot task: only paths[0] is used, and the listener gets File.delete's result, which is
 * false when the file was absent or could not be removed.
 */
package com.dorsavex.murottal;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the UI thread and reports on the UI thread whether it is gone.
 */
final class FileDeleter extends AsyncTask<String, Void, Boolean> {
    interface DeleteResultListener {
        void onDeleted(boolean deleted);
    }

    private final DeleteResultListener listener;

    FileDeleter(DeleteResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // execute must get at least one path; any extra paths are ignored.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        listener.onDeleted(deleted);
    }
}
