/*
 * Tests the long-press context menu of Audio43327 rows against a local HTTP server on the loopback
 * address, which answers for remote tracks and a SHOUTcast status page. The server returns the
 * current page with status 200 only at /index.html, and 404 everywhere else. It can also block
 * until gate opens, so a lookup is still running when the test cancels it. The helpers menu,
 * choose and open are shared with TrackinfoRulesTest, and info chains them to run one track info
 * lookup through its progress dialog and read the result. The test thread writes page and held and
 * the server thread reads them, which is why both are volatile.
 */
package com.valmetec.bhajans.wallpaper.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** A long-pressed row's track info, set as a sound, and share. */
@RunWith(RobolectricTestRunner.class)
public class TrackinfoScreenTest {
    // A SHOUTcast status page, as the server writes it.
    static final String PAGE = "<html><body><table>"
            + "<tr><td>Server Status: </td><td><b>Server is currently up and public.</b></td></tr>"
            + "<tr><td>Stream Status: </td><td><b>Stream is up at 128 kbps with <B>12 of 100 listeners (10 unique)</b></b></td></tr>"
            + "<tr><td>Listener Peak: </td><td><b>45</b></td></tr>"
            + "<tr><td>Stream Title: </td><td><b>Bhajan &amp; Kirtan &#8211; Radio</b></td></tr></table></body></html>";
    /**
     * A new server is started for each test and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * Holds the scheme, host and the port the system picked, with no trailing slash; track URLs
     * append their own paths.
     */
    private String base;
    // The status page served at /index.html, or null for a 404.
    private volatile String page;
    // Holds the server's answers while closed.
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * When set, serve waits on gate. The latch opens only once, and later waits return at once.
     */
    private volatile boolean held;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path, so serve itself decides between the page and a 404.
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private void serve(HttpExchange x) throws IOException {
        try {
            // A blocked request holds the server thread until countDown; an interrupt is turned
            // into IOException, so that exchange fails.
            if (held)
                gate.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // The body is sent only for the exact path /index.html and only while page is set; PAGE is
        // plain ASCII with its dash written as an entity, so the charset leaves it unchanged.
        byte[] body = page != null && x.getRequestURI().getPath().equals("/index.html") ? page.getBytes("ISO-8859-1") : null;
        // A length of -1 sends the 404 with no body at all.
        x.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
        if (body != null)
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        x.close();
    }

    /** Long-presses the row, as a user does, and gives the context menu's entries. */
    static List<String> menu(Audio43327 a, int row) {
        // getChildAt counts from the first visible row, so row equals a list position only while
        // the list is unscrolled and the row is laid out; a missing child throws here.
        assertTrue(a.getListView().getChildAt(row).performLongClick());
        // The context menu appears as the latest AlertDialog, and its list holds the entry labels.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            labels.add(items.getAdapter().getItem(i).toString());
        return labels;
    }

    /** Picks an entry of the row's context menu. */
    static void choose(Audio43327 a, int row, int label) {
        // The assertion message is the label, so a missing entry names itself when the test fails.
        int i = menu(a, row).indexOf(a.getString(label));
        assertTrue(a.getString(label), i >= 0);
        // Clicks the entry in the dialog that menu just opened.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(i);
    }

    /**
     * With no arguments the activity keeps its own playlist. Otherwise arguments come in triples
     * of URI, title and TrackType name, so a count not divisible by three throws, and each
     * description is "About " plus the title.
     */
    static Audio43327 open(String... uriTitleType) {
        Audio43327 a = Device.open(Audio43327.class);
        if (uriTitleType.length > 0) {
            List<AudioItem> tracks = new ArrayList<>();
            for (int i = 0; i < uriTitleType.length; i += 3)
                tracks.add(new AudioItem(uriTitleType[i], uriTitleType[i + 1], "About " + uriTitleType[i + 1], TrackType.valueOf(uriTitleType[i + 2])));
            a.playlist = new Playlist("net", "Net", "", tracks, -1, 0, 0);
            // The list must be rebuilt and laid out before its rows can be long-pressed.
            a.refreshList(a.getListView());
            Device.settle();
        }
        return a;
    }

    /** The texts of dialog 2 shown after the lookup, a hidden section as null; then OK. */
    private static List<String> info(Audio43327 a, int row) {
        choose(a, row, R.string.audio_context_menu_track_info);
        // The lookup first shows a ProgressDialog, which must already be showing before the result
        // arrives.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        Device.settle();
        // Robolectric's removeDialog forgets the dialog without closing it.
        assertNull(shadowOf(a).getDialogById(3));
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        List<String> texts = new ArrayList<>();
        // The returned list is in this order: title, artist, album, year, SHOUTcast status,
        // description.
        for (int id : new int[] {R.id.title_text, R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text, R.id.description_text}) {
            TextView t = shown.findViewById(id);
            texts.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : null);
        }
        // Pressing OK closes the result, so the next call starts from a clear screen.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        return texts;
    }

    @Test
    public void trackInfoLooksUpTheTrackWhileDialog3ShowsThenShowsDialog2() {
        // Every file descriptor maps to the key "asset", so the metadata below applies to
        // whichever bundled track is read.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        DataSource tags = DataSource.toDataSource("asset");
        ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ravi");
        ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        // Bundled row 0 gets artist and year from its tags but no album, and has no status section
        // because it is not a stream.
        assertEquals(Arrays.asList("Morning Tone", "Ravi", null, "1999", null, "A tone in A"), info(Device.open(Audio43327.class), 0));

        // Robolectric prepares a dialog only when it creates it, so each lookup gets a new screen.
        String remote = base + "/song.mp3";
        // Remote metadata is keyed by the URL string itself.
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Ragas");
        String[] net = {remote, "Song", "AUDIO", base + "/;stream", "Radio", "LIVE_STREAM", base + "/gone.mp3", "Gone", "AUDIO"};
        assertEquals(Arrays.asList("Song", null, "Ragas", null, null, "About Song"), info(open(net), 0));
        page = PAGE;
        // With the page served, the title becomes the row title, a blank line and the decoded
        // Stream Title; the status lines come from the parsed 12 current, 10 unique, peak 45,
        // maximum 100 and 128 kbps.
        assertEquals(Arrays.asList("Radio\n\nBhajan & Kirtan \u2013 Radio", null, null, null,
                "Online\nListeners: 12 (10 unique)\nPeak listeners: 45\nMaximum listeners: 100\nBitrate: 128 kbps", "About Radio"), info(open(net), 1));

        // Failed lookups: no status page, a file that cannot be read.
        page = null;
        // A 404 leaves only what the row itself knows.
        assertEquals(Arrays.asList("Radio", null, null, null, null, "About Radio"), info(open(net), 1));
        // The retriever throws for this URL, and the lookup still shows the row's own title and
        // description.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(base + "/gone.mp3"), new IllegalArgumentException());
        assertEquals(Arrays.asList("Gone", null, null, null, null, "About Gone"), info(open(net), 2));

        // Cancelling dialog 3 cancels the lookup, and dialog 2 does not show.
        page = PAGE;
        Audio43327 a = open(net);
        // held is set before choosing, so the status request blocks and the task is still running
        // when it is cancelled.
        held = true;
        choose(a, 1, R.string.audio_context_menu_track_info);
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The task is kept before cancelling because the activity clears the field afterwards.
        TrackInfoTask<?, ?> task = a.trackInfoTask;
        wait.cancel();
        // Runs the cancel handling queued on the main looper before the task is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isCancelled());
        // Releases the blocked request so the server thread can finish before tearDown stops the
        // server.
        gate.countDown();
        Device.settle();
        assertNull(a.trackInfoTask);
        // The progress dialog is still the latest, so no result dialog was created.
        assertSame(wait, ShadowDialog.getLatestDialog());
        assertFalse(a.showingTrackInfo);
    }

    private static List<String> sent() {
        List<String> actions = new ArrayList<>();
        // Broadcasts collect over the whole test in order, so each call returns every matching
        // action sent so far, keeping only the part after the last dot.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (i.getAction().startsWith("com.valmetec.bhajans.wallpaper.app.SetRingtoneService."))
                actions.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1));
        return actions;
    }

    private static byte[] bytes(InputStream in) throws IOException {
        // try-with-resources closes the stream even if the read fails.
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    @Test
    public void setAsSoundCopiesRegistersAndMakesTheTrackTheDefault() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio43327 a = Device.open(Audio43327.class);
        // Row 1 of the bundled playlist is chosen as the notification sound.
        choose(a, 1, R.string.audio_context_menu_notification_sound);
        Device.settle();
        // The new default points at a MediaStore row whose columns show a copy filed under the
        // notifications directory and flagged only as a notification.
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor c = a.getContentResolver().query(sound, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Evening Tone", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
            assertEquals("track_2.wav", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertTrue(c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)).startsWith(Environment.DIRECTORY_NOTIFICATIONS));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_NOTIFICATION)));
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_RINGTONE)));
        }
        // The stored sound must match the bundled asset byte for byte.
        assertArrayEquals(bytes(a.getAssets().open("Audio43327/playlist_364316_257169_43327/track_2.wav")),
                bytes(a.getContentResolver().openInputStream(sound)));
        assertEquals(Arrays.asList("RINGTONE_SET"), sent());

        // No page is set and the path is not /index.html, so the server answers 404 and the copy
        // fails.
        a = open(base + "/gone.mp3", "Gone", "AUDIO");
        choose(a, 0, R.string.audio_context_menu_alarm_sound);
        Device.settle();
        // ERROR follows the earlier RINGTONE_SET, and the alarm default is never set.
        assertEquals(Arrays.asList("RINGTONE_SET", "ERROR"), sent());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void shareSendsTheChosenRowsText() {
        Audio43327 a = Device.open(Audio43327.class);
        // Row 2 is the bundled Night Tone, and sharing it starts ACTION_SEND with listening_to
        // filled in with its title.
        choose(a, 2, R.string.audio_context_menu_share);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(a.getString(R.string.listening_to, "Night Tone"), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
