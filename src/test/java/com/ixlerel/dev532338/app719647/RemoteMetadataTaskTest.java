/*
 * Serves an HTML page from a local HTTP server and checks what RemoteMetadataTask hands its
 * listener: the fields of a comma-separated status line, or null when the page has none.
 */
package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteMetadataTaskTest {

    private HttpServer server;
    private String page;
    private StreamInfo result;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // The handler reads page at request time, so each lookup serves whatever the test set
            // just before it.
            byte[] body = page.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private StreamInfo lookUp() throws Exception {
        // result is never cleared, so the second lookup's null check passes only because the
        // listener is called again, with null.
        RemoteMetadataTask task = new RemoteMetadataTask(info -> result = info);
        task.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3");
        // get throws if the background work takes over ten seconds; idling the main looper
        // afterwards lets a listener call posted there run before result is read.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void readsTheStatusLineOfTheStreamsServer() throws Exception {
        page = "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>12,1,40,100,9,128,Band &amp; Co - Song, Live</body></html>";
        // Fields map in order: 12 current, 1 status, 40 peak, 100 max, 9 unique, 128 bitrate;
        // everything after the sixth comma, commas included, is the title, with &amp; decoded.
        StreamInfo info = lookUp();
        assertEquals("Band & Co - Song, Live", info.getSongTitle());
        assertEquals(1, info.serverStatus);
        assertEquals(12, info.currentListeners);
        assertEquals(9, info.uniqueListeners);
        assertEquals(40, info.peakListeners);
        assertEquals(100, info.maxListeners);
        assertEquals(128, info.bitrate);

        page = "<html><body>Not a status page</body></html>";
        assertNull(lookUp());
    }
}
