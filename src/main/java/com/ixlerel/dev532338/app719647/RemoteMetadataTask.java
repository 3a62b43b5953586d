package com.ixlerel.dev532338.app719647;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Asks the SHOUTcast server of a live stream for its status line: http://host:port/7.html, whose
 * body holds "current listeners,stream status,peak listeners,max listeners,unique listeners,
 * bitrate,song title" (the title may itself hold commas). Reports null when the server gives no
 * such line.
 */
public class RemoteMetadataTask extends InfoLoadingTask<String> {

    static final int TIMEOUT_MILLIS = 10000;
    /** More than a status page ever holds; a server that streams audio instead is cut off here. */
    static final int MAX_BYTES = 16 * 1024;

    public RemoteMetadataTask(Listener listener) {
        super(listener);
    }

    @Override
    protected StreamInfo doInBackground(String... streamUrls) {
        if (streamUrls.length == 0 || streamUrls[0] == null) {
            return null;
        }
        try {
            return parse(read(statusUrl(streamUrls[0])));
        } catch (IOException e) {
            return null;
        }
    }

    /** The 7.html page of the server that serves streamUrl. */
    static URL statusUrl(String streamUrl) throws IOException {
        URL url = new URL(streamUrl);
        return new URL("http", url.getHost(), url.getPort(), "/7.html");
    }

    private static String read(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // A SHOUTcast server sends the status page to browsers and the stream to players.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (out.size() < MAX_BYTES && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** The status line in a 7.html page, or null when the page holds none. */
    static StreamInfo parse(String html) {
        String body = html;
        String lower = html.toLowerCase(Locale.US);
        int start = lower.indexOf("<body");
        if (start >= 0) {
            start = lower.indexOf('>', start) + 1;
            int end = lower.indexOf("</body", start);
            body = end >= 0 ? html.substring(start, end) : html.substring(start);
        }
        String[] fields = Html.fromHtml(body).toString().trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            return new StreamInfo(fields[6].trim(), number(fields[1]), number(fields[0]),
                    number(fields[4]), number(fields[2]), number(fields[3]), number(fields[5]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int number(String field) {
        return Integer.parseInt(field.trim());
    }
}
