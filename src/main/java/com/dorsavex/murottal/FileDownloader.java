/*
 * An IntentService that downloads one URL per queued Intent into a file and reports each stage as
 * a local broadcast: DOWNLOADING, then PROGRESS per chunk, then DOWNLOADED, CANCELLED or ERROR.
 * Cancels are caught in onStartCommand on the main thread and stored in cancelledAt, which the
 * worker checks before starting and after each read. Requests run one after another on the worker
 * thread, so a long download holds back later ones.
 */
package com.dorsavex.murottal;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI into TO_PATH with an HTTP GET, one request at a time. Every broadcast carries
 * the request's extras. CANCEL stops the download of its key that started before the cancel, and
 * any such request still queued.
 */
public class FileDownloader extends IntentService {
    private static final String PREFIX = "com.example.murottal.FileDownloader.";
    private static final String EXTRA = "com.example.murottal.extra.";
    private final Map<String, Long> cancelledAt = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here because this runs at once on the main thread, even while the worker is busy
        // with the download to cancel; the CANCEL intent is still queued, then skipped.
        if (intent != null && (PREFIX + "action.CANCEL").equals(intent.getAction())) {
            cancelledAt.put(intent.getStringExtra(EXTRA + "FROM_URI"),
                    intent.getLongExtra(EXTRA + "TIMESTAMP", System.currentTimeMillis()));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isCancelled(Intent request) {
        Long at = cancelledAt.get(request.getStringExtra(EXTRA + "FROM_URI"));
        // A request is cancelled when its TIMESTAMP is not after the cancel's: a request at 1000
        // with a cancel at 1500 stops, while a later request at 2000 runs. A request with no
        // TIMESTAMP counts as 0, so any cancel for its URI stops it.
        return at != null && at >= request.getLongExtra(EXTRA + "TIMESTAMP", 0);
    }

    private void broadcast(Intent request, String name, String errorMessage) {
        Intent intent = new Intent(PREFIX + "broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(request.getExtras());
        if (errorMessage != null) {
            intent.putExtra(EXTRA + "ERROR_MESSAGE", errorMessage);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent request) {
        if (request == null || (PREFIX + "action.CANCEL").equals(request.getAction())) {
            return;
        }
        if (isCancelled(request)) {
            broadcast(request, "CANCELLED", null);
            return;
        }
        File target = new File(request.getStringExtra(EXTRA + "TO_PATH"));
        broadcast(request, "DOWNLOADING", null);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getStringExtra(EXTRA + "FROM_URI")).openConnection();
            String accept = request.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            String type = connection.getContentType();
            // Keeps only the media type: "text/html; charset=UTF-8" becomes "text/html", and a
            // missing header becomes "".
            type = type == null ? "" : type.split(";")[0].trim();
            ArrayList<String> refused = request.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (refused != null && refused.contains(type)) {
                throw new IOException("Unacceptable content type " + type);
            }
            // Is -1 when the server sends no length, and is passed on as that in TOTAL_BYTES.
            long total = connection.getContentLengthLong();
            long done = 0;
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (isCancelled(request)) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // A fresh Intent carries the request extras plus the running and total byte
                    // counts; broadcast copies them onto the PROGRESS action.
                    Intent progress = new Intent();
                    progress.putExtras(request.getExtras());
                    progress.putExtra(EXTRA + "PROGRESS_BYTES", done);
                    progress.putExtra(EXTRA + "TOTAL_BYTES", total);
                    broadcast(progress, "PROGRESS", null);
                }
            }
            // Checked again because the loop also ends on a cancel; the partial file is then
            // deleted.
            if (isCancelled(request)) {
                target.delete();
                broadcast(request, "CANCELLED", null);
            } else {
                broadcast(request, "DOWNLOADED", null);
            }
        } catch (IOException | RuntimeException e) {
            // Any failure, whether a non-200 status, a refused type or a stream error, removes the
            // partial file and reports e.getMessage() as ERROR_MESSAGE.
            target.delete();
            broadcast(request, "ERROR", e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
