/*
 * Runs downloads one request at a time on the IntentService worker thread, while onStartCommand,
 * on the main thread, handles cancel requests as they arrive. onHandleIntent reads the request
 * extras, and downloadFile resolves the target file, holds a wifi lock, broadcasts DOWNLOADING and
 * hands a ProgressReporter to HttpDownloader.download. onHandleIntent then broadcasts DOWNLOADED
 * or CANCELLED. The volatile fromUri, timestamp and cancelled fields, plus listener, are shared
 * between the two threads so that a cancel can match and stop the running download. Each broadcast
 * copies the extras of the intent that caused it.
 */
package com.ixlerel.dev532338.app719647;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Downloads a file from a URI to a local path and reports its state through local broadcasts.
 */
public class FileDownloader extends IntentService {

    public static final String ACTION_CANCEL = "com.ixlerel.dev532338.app719647.FileDownloader.action.CANCEL";
    /**
     * Actions of the local broadcasts that report a download's state; each of them also carries
     * EXTRA_FROM_URI.
     */
    public static final String BROADCAST_DOWNLOADING = "com.ixlerel.dev532338.app719647.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = "com.ixlerel.dev532338.app719647.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_PROGRESS = "com.ixlerel.dev532338.app719647.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev532338.app719647.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev532338.app719647.FileDownloader.broadcast.CANCELLED";
    /**
     * Extra keys, used both in request intents and in the broadcasts that answer them.
     */
    public static final String EXTRA_FROM_URI = "com.ixlerel.dev532338.app719647.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.ixlerel.dev532338.app719647.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev532338.app719647.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev532338.app719647.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE = "com.ixlerel.dev532338.app719647.extra.OVERWRITE";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev532338.app719647.extra.ERROR_MESSAGE";
    public static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev532338.app719647.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev532338.app719647.extra.TOTAL_BYTES";
    /**
     * Long timestamp of a request; 0 means none is set.
     */
    public static final String EXTRA_TIMESTAMP = "com.ixlerel.dev532338.app719647.extra.TIMESTAMP";
    /**
     * Reporter for the current download, replaced by the worker thread at each download and
     * flagged from the main thread on cancel or destroy; null until the first download starts.
     */
    ProgressReporter listener;
    LocalBroadcastManager broadcaster;
    /**
     * Set true by a matching cancel or by onDestroy, and read by onHandleIntent after the
     * transfer.
     */
    private volatile boolean cancelled;
    /**
     * URI and timestamp of the request being handled, which incoming cancel requests are compared
     * against.
     */
    private volatile String fromUri;
    private volatile long timestamp;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Both flags are set so that a transfer still running sees the cancellation at its next
        // onProgress call.
        cancelled = true;
        if (listener != null) listener.cancelled = true;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // an older cancel request than the running download is ignored
                boolean validTimestamp = (timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp);
                // A cancel without FROM_URI stops whatever is running, and an empty URI never
                // matches; otherwise the URI must equal the running one and the timestamp check
                // must pass. Example: with the running download stamped 200, a cancel stamped 150
                // is ignored, while one stamped 200, 300 or 0 is accepted.
                if ((fromUri == null) || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && validTimestamp)) {
                    cancelled = true;
                    if (listener != null) listener.cancelled = true;
                    // The CANCELLED broadcast names the running download's URI rather than the
                    // cancel intent's URI, and it carries the cancel intent's extras.
                    sendCancelled(this.fromUri, intent);
                    stopSelf();
                }
            }
        }
        // Every intent, cancel or not, is passed on and queued for onHandleIntent, which is why
        // that method returns early for cancels.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel requests are fully handled in onStartCommand.
        if (ACTION_CANCEL.equals(intent.getAction())) return;
        // Stored in fields before the transfer so that cancel requests arriving on the main thread
        // can match this download.
        this.fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        this.timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        final String toUri = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true when the extra is absent.
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        // Without a source or a target, no download is tried and an ERROR broadcast is sent
        // instead.
        if (fromUri == null || toUri == null) {
            sendError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }
        File file = downloadFile(fromUri, toUri, acceptHeader, unacceptableMimeTypes, overwrite, intent);
        // Cancellation is checked first, so a download stopped part way reports CANCELLED even if
        // downloadFile returned a file; a null file without cancellation means downloadFile
        // already broadcast an error.
        if (cancelled)
            sendCancelled(fromUri, intent);
        else if (file != null) {
            String fromUri = this.fromUri;
            String toPath = file.getAbsolutePath();
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_DOWNLOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The request extras are copied first and FROM_URI and TO_PATH then overwrite them, so
            // TO_PATH holds the resolved file path, which differs from the request when the
            // request named a directory.
            if (intent != null) broadcastIntent.putExtras(intent.getExtras());
            broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
            broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
            broadcaster.sendBroadcast(broadcastIntent);
        }
    }

    private File downloadFile(String fromUri, String toUri,
                              String acceptHeader, Collection<String> unacceptableMimeTypes,
                              boolean overwrite, Intent intentToForward) {
        if (fromUri == null || toUri == null)
            return null;
        File file = new File(toUri);
        // A directory target gets a file inside it, named by URLUtil.guessFileName applied to
        // fromUri.
        if (file.isDirectory()) {
            String guessedFileName = URLUtil.guessFileName(fromUri, null, null);
            // This exception is not an IOException, so the handler below does not catch it and it
            // propagates out of onHandleIntent.
            if (guessedFileName == null) throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            file = new File(file, guessedFileName);
        }
        // With overwrite off, an existing file is returned untouched, and the caller then
        // broadcasts DOWNLOADED without any DOWNLOADING or PROGRESS broadcast.
        if (!overwrite && file.exists()) return file;
        // keep wifi awake while downloading
        WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
        // The lock is acquired inside try so the finally block releases it on every exit path; if
        // acquire throws UnsupportedOperationException, the download goes on without the lock.
        try {
            if (wifiLock != null) {
                wifiLock.setReferenceCounted(false); // a single release frees the lock
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
            String toPath = file.getAbsolutePath();

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_DOWNLOADING);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intentToForward != null) broadcastIntent.putExtras(intentToForward.getExtras());
            broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
            broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
            broadcaster.sendBroadcast(broadcastIntent);

            // A new reporter is made for each download and assigned before the transfer starts, so
            // a cancel arriving during the transfer reaches this instance; it gets its own copy of
            // the request intent.
            listener = new ProgressReporter(fromUri, new Intent(intentToForward));
            HttpDownloader.download(fromUri, file, acceptHeader, unacceptableMimeTypes, listener);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure becomes an ERROR broadcast with the exception message, followed by a
            // null return.
            sendError(fromUri, e.getMessage(), intentToForward);
        } finally {
            // The lock is released only if held, since acquire may have failed.
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        }
        return null;
    }

    /**
     * Sends CANCELLED with the given intent's extras; FROM_URI is put last so it replaces any
     * forwarded value.
     */
    private void sendCancelled(String fromUri, Intent originalIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_CANCELLED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) broadcastIntent.putExtras(originalIntent.getExtras());
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Same layout as sendCancelled, with EXTRA_ERROR_MESSAGE added; the message may be null when
     * an exception has none.
     */
    private void sendError(String fromUri, String errorMessage, Intent originalIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) broadcastIntent.putExtras(originalIntent.getExtras());
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Callback object for one transfer: HttpDownloader reads the chunk size, sets the total and
     * reports progress, and each onProgress call returns true once the download is cancelled.
     */
    final class ProgressReporter implements HttpDownloader.ProgressListener {
        private String fromUri;
        private Intent originalIntent;
        private long totalBytes;
        /**
         * Set together with the outer cancelled flag by onStartCommand and onDestroy; it is
         * volatile because the main thread writes it while the worker thread reads it.
         */
        volatile boolean cancelled;

        ProgressReporter(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        /**
         * Example: a total of 104857600 bytes gives chunks of 5242880 bytes, while a total of 0,
         * as before setTotalBytes is called, gives the 2097152 floor.
         */
        @Override
        public final int getChunkSize() {
            // 5% of the total size, at least 2 MiB
            return Math.max((int) (0.05 * totalBytes), 2097152);
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // Once cancelled, no more PROGRESS broadcasts are sent and true is returned to the
            // downloader.
            if (!cancelled) sendProgress(fromUri, progressBytes, totalBytes, originalIntent);
            return cancelled;
        }

        /**
         * totalBytes is whatever setTotalBytes last stored, or 0 if it was never called.
         */
        private void sendProgress(String fromUri, long progressBytes, long totalBytes, Intent originalIntent) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PROGRESS);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (originalIntent != null) broadcastIntent.putExtras(originalIntent.getExtras());
            broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
            broadcastIntent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
            broadcastIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
            broadcaster.sendBroadcast(broadcastIntent);
        }
    }
}
