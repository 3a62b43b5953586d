package com.ixlerel.dev532338.app719647;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a URL into a file. The body goes to the file's temporary path (the path plus ".tmp", as
 * AudioCacheMap.getTempPath names it) and is renamed onto the file only when complete, so a failed
 * or cancelled download never stands at the file's path.
 */
public final class HttpDownloader {

    public interface ProgressListener {
        /**
         * Bytes between two onProgress calls.
         */
        int getChunkSize();

        /**
         * The length the server announced, or 0 when it announced none.
         */
        void setTotalBytes(long totalBytes);

        /**
         * Called after each chunk and once at the end; returning true cancels the download.
         */
        boolean onProgress(long progressBytes);
    }

    private HttpDownloader() {
    }

    /**
     * Throws an IOException for a failed connection, a status other than 2xx, a content type
     * listed in unacceptableMimeTypes, or a failed write. Returns without the file when cancelled.
     */
    public static void download(String fromUri, File file, String acceptHeader,
                                Collection<String> unacceptableMimeTypes, ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        File temp = new File(file.getPath() + ".tmp");
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + fromUri);
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + " for " + fromUri);
                }
            }
            listener.setTotalBytes(Math.max(connection.getContentLength(), 0));
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            boolean cancelled = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long progress = 0;
                long reported = 0;
                int count;
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    progress += count;
                    if (progress - reported >= listener.getChunkSize()) {
                        reported = progress;
                        cancelled = listener.onProgress(progress);
                    }
                }
                if (!cancelled) {
                    cancelled = listener.onProgress(progress);
                }
            } finally {
                in.close();
                out.close();
            }
            if (!cancelled && !temp.renameTo(file)) {
                throw new IOException("Unable to write " + file);
            }
        } finally {
            // Nothing is left here after a successful rename.
            temp.delete();
            connection.disconnect();
        }
    }
}
