/*
 * Runs AudioCacheService through start intents that carry an action and a source URI, as a player
 * would send them. After each intent, pump creates every service the cache started and runs its
 * onHandleIntent on the test thread, in start order. Between runs it drains the main looper so
 * local broadcasts reach the receiver. A local HttpServer serves a small audio body, an HTML page
 * and a slow file whose second half waits on a latch, which lets a test cancel a download in
 * progress. Registered maps are static, so tearDown clears every cache file name the tests use.
 */
package com.ixlerel.dev532338.app719647;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The audio cache started as the players start it: intents to AudioCacheService, whose downloader,
 * saver, loader and updater the tests run in the order they were started. Files come from a server
 * on this machine.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Package prefix that every action, broadcast and extra name here is built from.
     */
    private static final String X = "com.ixlerel.dev532338.app719647.";
    /**
     * Only byte equality with the cached file is checked, so the body need not be playable; the
     * server labels it audio/wav.
     */
    private static final byte[] BODY = "RIFF-not-really-audio".getBytes();

    /**
     * The /slow.wav handler counts slowStarted down once its first half is flushed. It then blocks
     * on slowRelease until the test or tearDown releases it, or 5 s pass.
     */
    private final CountDownLatch slowStarted = new CountDownLatch(1);
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    /**
     * Filled by the receiver in delivery order and never cleared during a test, so last() and
     * count() see everything since setUp.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private HttpServer server;
    private String base;
    /**
     * Accept header of the latest /track.wav request; it stays null if that path was never
     * fetched.
     */
    private String acceptHeader;
    private Application app;
    private ServiceController<AudioCacheService> controller;
    /**
     * The controller's instance, created but given no start command; each test sends its own.
     */
    private AudioCacheService service;

    @Before
    public void setUp() throws IOException {
        // External storage reports as mounted before the service is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 makes the system pick a free port, read back into base below; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.wav", ex -> {
            acceptHeader = ex.getRequestHeaders().getFirst("Accept");
            reply(ex, "audio/wav", BODY);
        });
        server.createContext("/page.html", ex -> reply(ex, "text/html", "<html></html>".getBytes()));
        // Declares 8 bytes but sends only 4 before waiting. The download therefore stays open,
        // with a partial file, until slowRelease is counted down.
        server.createContext("/slow.wav", ex -> {
            ex.getResponseHeaders().set("Content-Type", "audio/wav");
            ex.sendResponseHeaders(200, 8);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[4]);
            out.flush();
            slowStarted.countDown();
            try {
                slowRelease.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            out.write(new byte[4]);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        // Five AudioCache broadcasts plus the downloader's CANCELLED. Adding the DEFAULT category
        // lets intents that carry it still match, because all of an intent's categories must
        // appear in the filter.
        for (String action : new String[]{"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED", "ERROR"}) {
            filter.addAction(X + "AudioCache.broadcast." + action);
        }
        filter.addAction(X + "FileDownloader.broadcast.CANCELLED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Frees a /slow.wav handler that may still be waiting before the server is stopped with no
        // delay.
        slowRelease.countDown();
        server.stop(0);
        // LocalBroadcastManager and the registry of maps are static, so they outlive each test.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        controller.destroy();
        // Passing null for each cache file name any test here uses, so the next test does not find
        // a map left under that name.
        for (String name : new String[]{"audio_cache.dat", "first.dat", "second.dat", "rt.dat"}) {
            AudioCacheService.registerMap(name, null);
        }
    }

    @Test
    public void downloadLandsInTheCacheAndTheMapIsSaved() throws Exception {
        bind("audio_cache.dat");
        String uri = download("/track.wav");
        CacheItem item = service.getCacheItem(uri);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertTrue(item.permanent);
        File file = new File(service.getFilePath(uri));
        assertEquals(service.getCacheDirectory(), file.getParent());
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertEquals("audio/*", acceptHeader);
        AudioCacheMap saved = new AudioCacheMap();
        saved.load(app, "audio_cache.dat", new CancellationFlag());
        assertTrue(saved.isCached(uri));
        assertEquals(file.getPath(), saved.getFilePath(uri));
    }

    @Test
    public void secondDownloadIsAlreadyInCacheAndDeleteRemovesTheFile() throws Exception {
        final String uri = download("/track.wav");
        String path = service.getFilePath(uri);
        start("DOWNLOAD", uri);
        assertEquals(X + "AudioCache.broadcast.ALREADY_IN_CACHE", last().getAction());
        // Null here means the second DOWNLOAD started no other service.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(service).isForegroundStopped());

        start("DELETE", uri);
        await(() -> !service.isCached(uri));
        assertFalse(new File(path).exists());
        assertEquals(CacheItem.CacheState.READY, service.getCacheItem(uri).state);
        assertEquals(X + "AudioCache.broadcast.DELETED", last().getAction());
    }

    @Test
    public void downloadTaggedWithAnotherCacheFileIsWrittenThereByTheUpdater() throws Exception {
        bind("first.dat");
        String uri = base + "/track.wav";
        start("DOWNLOAD", uri);
        service.switchCache("second.dat");
        pump();
        assertFalse(service.hasItem(uri));
        AudioCacheMap first = new AudioCacheMap();
        first.load(app, "first.dat", new CancellationFlag());
        CacheItem item = first.getItem(uri);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertTrue(item.permanent);
        assertTrue(new File(first.getFilePath(uri)).exists());
        assertEquals(X + "AudioCache.broadcast.DOWNLOADED", last().getAction());
    }

    @Test
    public void switchFromTheUnnamedCacheKeepsItsEntries() throws Exception {
        String uri = base + "/track.wav";
        service.setSizeAndStatus(uri, 42, CacheItem.CacheState.PAUSED);
        bind("first.dat");
        pump();
        assertEquals(42, service.getCacheItem(uri).size);
    }

    @Test
    public void saveCacheThenLoadCacheRoundTripsTheMap() throws Exception {
        String uri = base + "/track.wav";
        service.setSizeAndStatus(uri, 42, CacheItem.CacheState.PAUSED);
        service.setPermanent(uri, true);
        // Start ids 1 and 2 keep the two commands distinct.
        controller.withIntent(intent("SAVE_CACHE").putExtra(X + "extra.FILENAME", "rt.dat")).startCommand(0, 1);
        pump();
        assertEquals(X + "AudioCache.broadcast.SAVED", last().getAction());

        AudioCacheService.registerMap("rt.dat", null);
        controller.withIntent(intent("LOAD_CACHE").putExtra(X + "extra.FILENAME", "rt.dat")).startCommand(0, 2);
        pump();
        CacheItem item = AudioCacheService.getMap("rt.dat").getItem(uri);
        assertEquals(CacheItem.CacheState.PAUSED, item.state);
        assertEquals(42, item.size);
        assertTrue(item.permanent);
    }

    @Test
    public void cancelEndsADownloadInProgressAsCancelled() throws Exception {
        String uri = base + "/slow.wav";
        start("DOWNLOAD", uri);
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits until half the body has been sent, so the cancel lands mid-download.
        assertTrue(slowStarted.await(5, TimeUnit.SECONDS));
        service.cancelDownload(uri);
        // cancelDownload started a second intent for the downloader; it is delivered as start id
        // 2.
        downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // The system ends a service that stopped itself.
        assertTrue(shadowOf(downloader.get()).isStoppedBySelf());
        downloader.destroy();
        // Lets the server finish the body only after the downloader is destroyed.
        slowRelease.countDown();
        // Polls until two CANCELLED broadcasts arrive. Both the final file and the temp file must
        // then be gone, and the item must be CANCELLED.
        await(() -> count(X + "FileDownloader.broadcast.CANCELLED") == 2);
        assertEquals(CacheItem.CacheState.CANCELLED, service.getCacheItem(uri).state);
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertFalse(new File(service.getTempPath(uri)).exists());
    }

    @Test
    public void htmlAndMissingFilesEndAsErrors() throws Exception {
        String page = download("/page.html");
        String missing = download("/missing.wav");
        assertEquals(CacheItem.CacheState.ERROR, service.getCacheItem(page).state);
        assertEquals(CacheItem.CacheState.ERROR, service.getCacheItem(missing).state);
        assertFalse(new File(service.getFilePath(page)).exists());
        List<String> errors = new ArrayList<>();
        for (Intent b : broadcasts) {
            if (b.getAction().equals(X + "AudioCache.broadcast.ERROR")) {
                errors.add(b.getStringExtra(X + "extra.FILE"));
            }
        }
        assertEquals(2, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("text/html"));
        assertTrue(errors.get(1), errors.get(1).contains("404"));
    }

    private void bind(String cacheName) {
        // Goes through onBind and the binder's serviceReference, as a bound client does, then
        // switches the cache on the instance it got back.
        ServiceBinder<?> binder = (ServiceBinder<?>) service.onBind(new Intent(app, AudioCacheService.class));
        AudioCacheService bound = (AudioCacheService) binder.serviceReference.get();
        assertNotNull(bound);
        bound.switchCache(cacheName);
    }

    private Intent intent(String action) {
        // An explicit intent to AudioCacheService, with the action built from the package prefix.
        return new Intent(X + "AudioCache.action." + action, null, app, AudioCacheService.class);
    }

    private void start(String action, String uri) {
        // Every start uses start id 1.
        controller.withIntent(intent(action).putExtra(X + "extra.FROM_URI", uri)).startCommand(0, 1);
    }

    /**
     * Returns the full URI so that callers can look the item up by it.
     */
    private String download(String path) throws Exception {
        start("DOWNLOAD", base + path);
        pump();
        return base + path;
    }

    /**
     * Runs each service the cache started (downloader, saver, loader, updater) on this thread, in
     * the order they were started, and delivers their broadcasts.
     */
    @SuppressWarnings("unchecked")
    private void pump() throws Exception {
        // Drains the main looper first, so work queued before this call runs before the first
        // started service.
        shadowOf(getMainLooper()).idle();
        // Reflection is needed because onHandleIntent is protected in IntentService.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // Runs until no started intent remains, including intents started by services run earlier
        // in this loop. Idling after each run delivers their broadcasts before the next service
        // runs.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // The service class comes from the started intent's component, so downloader, saver,
            // loader and updater are all handled alike.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            handle.invoke(Robolectric.buildService(type, i).create().get(), i);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Polls at most 500 times, 10 ms apart (about 5 s), idling the main looper each time. It
     * returns quietly on timeout and leaves the failure to the caller's assertions.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private int count(String action) {
        int n = 0;
        for (Intent b : broadcasts) {
            n += b.getAction().equals(action) ? 1 : 0;
        }
        return n;
    }

    private Intent last() {
        // Throws IndexOutOfBoundsException if no broadcast has arrived yet.
        return broadcasts.get(broadcasts.size() - 1);
    }

    /**
     * Sends a 200 with an exact Content-Length, writes the whole body, then closes the exchange.
     */
    private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
