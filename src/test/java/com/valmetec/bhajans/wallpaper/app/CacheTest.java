/*
 * Runs the audio cache service against a local HTTP server, with a receiver that records each
 * AudioCache broadcast by the last word of its action. The server counts requests in hits and
 * serves four paths whose answers differ, so a download can succeed, fail on status or content
 * type, or be cancelled partway. Services come from Device, whose settle delivers started intents
 * and waits for background work, so every check follows a settle.
 */
package com.valmetec.bhajans.wallpaper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Parcel;
import android.view.Menu;
import android.widget.PopupMenu;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The audio cache: downloads from a local server, deletes, saves and loads. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private static final String P = "com.valmetec.bhajans.wallpaper.app.";
    private static final String FROM_URI = P + "extra.FROM_URI";
    /**
     * Counts every request the server gets, so a test can tell a real fetch from a cache hit.
     */
    private final AtomicInteger hits = new AtomicInteger();
    // The AudioCache broadcasts heard, by their last word.
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A pool of threads lets a slow response run while other requests are still served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED", "LOADED"})
            filter.addAction(P + "AudioCache.broadcast." + a);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Keeps the text after the last dot, so an action ending in broadcast.DOWNLOADED
                // is stored as DOWNLOADED.
                heard.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // ok.mp3: 20000 bytes of audio; page.mp3: an HTML page; gone.mp3: 404; slow.mp3: 1000 bytes every 10 ms.
    private void serve(HttpExchange x) throws IOException {
        hits.incrementAndGet();
        String path = x.getRequestURI().getPath();
        if (path.equals("/gone.mp3")) {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        // Every path but gone.mp3 answers 200; only page.mp3 claims text/html, the others
        // audio/mpeg.
        x.getResponseHeaders().set("Content-Type", path.equals("/page.mp3") ? "text/html; charset=utf-8" : "audio/mpeg");
        byte[] body = new byte[20000];
        boolean slow = path.equals("/slow.mp3");
        // A length of 0 sends the slow body in chunks, with no size declared up front.
        x.sendResponseHeaders(200, slow ? 0 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            // The slow path writes 3000 chunks of 1000 bytes, 10 ms apart, so it takes at least 30
            // s; the others write the 20000 zero bytes once.
            for (int i = 0; i < (slow ? 3000 : 1); i++) {
                out.write(body, 0, slow ? 1000 : body.length);
                out.flush();
                if (slow)
                    Thread.sleep(10);
            }
        } catch (IOException | InterruptedException e) {
            // the client hung up
        }
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private String last() {
        return heard.get(heard.size() - 1);
    }

    /**
     * Builds a throwaway menu item with the given group and id 0 and passes it to the activity,
     * which must report it as handled.
     */
    private void choose(Audio43327 activity, int group) {
        Menu menu = new PopupMenu(activity, activity.getListView()).getMenu();
        assertTrue(activity.onContextItemSelected(menu.add(group, 0, 0, "x")));
        Device.settle();
    }

    /**
     * Starts the cache service with an AudioCache action and one string extra; settle then hands
     * it to onStartCommand.
     */
    private void send(String action, String extra, String value) {
        app.startService(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class).putExtra(P + "extra." + extra, value));
        Device.settle();
    }

    @Test
    public void activityBindsCacheAndItsContextItemsDownloadAndDelete() {
        Audio43327 activity = Device.open(Audio43327.class);
        AudioCacheService cache = Device.service(AudioCacheService.class);
        assertSame(cache, activity.audioCacheService);
        assertEquals("Audio43327_cache.dat", cache.cacheFile);
        String url = url("ok.mp3");
        // A one-track playlist, set in both the activity and its audio service, for the context
        // items to act on.
        Playlist list = new Playlist("c", "c", "", Arrays.asList(new AudioItem(url, "T", "", TrackType.AUDIO)), 0, 0, 0);
        activity.playlist = list;
        activity.audioService.setPlaylist(list);

        heard.clear();
        // Group 12 downloads the track: DOWNLOADING comes first, DOWNLOADED last, and the file
        // holds all 20000 bytes.
        choose(activity, 12);
        File file = new File(cache.getPath(url));
        assertEquals("DOWNLOADING", heard.get(0));
        assertEquals("DOWNLOADED", last());
        assertEquals(20000, file.length());
        assertTrue(cache.isCached(url));

        // Group 19 deletes it: the file is gone, the entry goes back to READY and is no longer
        // cached.
        choose(activity, 19);
        assertFalse(file.exists());
        assertEquals(CacheState.READY, cache.getStatus(url));
        assertFalse(cache.isCached(url));
        assertEquals("DELETED", last());

        // A completed entry whose file is gone is marked incomplete by loadTask once the audio service connects again.
        cache.setCompleted(url, true);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        Device.settle();
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        Device.settle();
        assertFalse(cache.getItem(url).isCompleted());
    }

    @Test
    public void cacheMapSurvivesParcel() {
        AudioCacheMap map = new AudioCacheMap();
        map.setProgressAndStatus("u", 40, CacheState.DOWNLOADING);
        map.setPath("u", "/f");
        map.setCompleted("u", true);
        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
        assertEquals(CacheState.DOWNLOADING, copy.getStatus("u"));
        assertEquals("/f", copy.getPath("u"));
        assertEquals(40, copy.getItem("u").progress);
        // The copy is cached because its completed flag came through along with status, path and
        // progress.
        assertTrue(copy.isCached("u"));
    }

    @Test
    public void cachedFileIsReportedUnlessOverwriteIsAsked() {
        AudioCacheService cache = Device.service(AudioCacheService.class);
        String url = url("ok.mp3");
        send("DOWNLOAD", "FROM_URI", url);
        assertEquals(1, hits.get());
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(url));

        heard.clear();
        // With false as the second argument a cached url is not fetched: hits stays 1, only
        // ALREADY_IN_CACHE is heard, and the status becomes READY.
        assertTrue(cache.download(url, false, true));
        Device.settle();
        assertEquals(1, hits.get());
        assertEquals(Arrays.asList("ALREADY_IN_CACHE"), heard);
        assertEquals(CacheState.READY, cache.getStatus(url));

        // True as the second argument fetches again, so hits reaches 2.
        assertTrue(cache.download(url, true, false));
        Device.settle();
        assertEquals(2, hits.get());
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(url));

        send("DELETE", "FROM_URI", url);
        assertFalse(new File(cache.getPath(url)).exists());
        assertEquals("DELETED", last());
    }

    @Test
    public void failedAndCancelledDownloadsLeaveNoFile() {
        AudioCacheService cache = Device.service(AudioCacheService.class);
        // gone.mp3 fails on its 404 and page.mp3 on its text/html type; each ends in ERROR, with
        // no DOWNLOADING heard first and no file left.
        for (String name : new String[] {"gone.mp3", "page.mp3"}) {
            heard.clear();
            cache.download(url(name), false, false);
            Device.settle();
            assertEquals(CacheState.ERROR, cache.getStatus(url(name)));
            assertEquals(Arrays.asList("ERROR"), heard);
            assertFalse(new File(cache.getPath(url(name))).exists());
        }

        String slow = url("slow.mp3");
        cache.download(slow, false, false);
        Device.settle();
        // The 30 s response outlasts settle, so the download is still running here.
        assertEquals(CacheState.DOWNLOADING, cache.getStatus(slow));
        cache.cancelDownload(slow);
        Device.settle();
        assertEquals(CacheState.CANCELLED, cache.getStatus(slow));
        assertFalse(cache.isCached(slow));
        assertFalse(new File(cache.getPath(slow)).exists());
        // Neither the final file nor the file at its path plus .part is left.
        assertFalse(new File(cache.getPath(slow) + ".part").exists());
    }

    @Test
    public void loadQueuedDuringSaveWaitsForIt() {
        AudioCacheService cache = Device.service(AudioCacheService.class);
        // LOAD_CACHE with a.dat makes a.dat the current cache file; k is then added as a completed
        // entry.
        send("LOAD_CACHE", "FILENAME", "a.dat");
        assertEquals("a.dat", cache.cacheFile);
        cache.setPath("k", "/k");
        cache.setCompleted("k", true);

        heard.clear();
        // queueLoad does not start at once: loading stays false and b.dat waits in pendingLoad.
        cache.queueLoad("b.dat");
        assertFalse(cache.loading);
        assertEquals("b.dat", cache.pendingLoad);
        Device.settle();
        // The current map is saved before b.dat loads, and b.dat holds no k.
        assertEquals(Arrays.asList("SAVED", "LOADED"), heard);
        assertEquals("b.dat", cache.cacheFile);
        assertFalse(cache.contains("k"));

        // Loading a.dat again brings k back, which shows that the save went to a.dat.
        cache.queueLoad("a.dat");
        Device.settle();
        assertTrue(cache.isCached("k"));
        assertEquals("/k", cache.getPath("k"));
    }
}
