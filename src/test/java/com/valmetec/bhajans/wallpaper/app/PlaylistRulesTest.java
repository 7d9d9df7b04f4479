/*
 * Sends intents to the playlist manager service and reads back the broadcasts it answers with,
 * checking the status each reports and the playlist it leaves current. A test playlist is written
 * to p.json through PlaylistFileStore. LOAD, EXPAND, SAVE and CANCEL intents are built from the
 * action and extra prefixes, and each reply is reduced to its action's last word plus its STATUS
 * extra. The current playlist is set through static methods of the manager, so setUp clears it
 * before every test.
 */
package com.valmetec.bhajans.wallpaper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The playlist manager's rules: the file store's round trip, the age check of a load, and the
 * statuses and broadcasts of LOAD, EXPAND, SAVE and CANCEL.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
    /**
     * Actions are this prefix, then action. and a name, while extras use the separate EXTRA
     * prefix; the two prefixes differ, and each must match what the manager reads.
     */
    private static final String PM = "com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.";
    private static final String EXTRA = "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.";
    private static final String FOLDER = "Audio43327/playlist_364316_257169_43327";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the manager's current playlist so that a playlist loaded or expanded in one test
        // does not carry into the next.
        Audio43327_PlaylistManager.setCurrentPlaylist(null);
    }

    /**
     * Two tracks, a local file and a live stream, with current index 1, the given timestamp and
     * flags 4; id and folder are both FOLDER.
     */
    private Playlist playlist(long timestamp) {
        List<AudioItem> tracks = Arrays.asList(
                new AudioItem("track_2.wav", "Two", "second", "Artist", "Album", "1999", TrackType.AUDIO),
                new AudioItem("http://127.0.0.1/live", "Live", "", TrackType.LIVE_STREAM));
        return new Playlist(FOLDER, "owner", FOLDER, tracks, 1, timestamp, 4);
    }

    private void save(Playlist playlist) throws Exception {
        // try-with-resources closes the stream, so the whole playlist is on disk before a later
        // read or LOAD.
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput("p.json", Context.MODE_PRIVATE))) {
            new PlaylistFileStore(playlist).write(out);
        }
    }

    /** Sends the intent to the manager and returns the one broadcast it answers with. */
    private Intent run(String action, String... extras) {
        Intent intent = new Intent(PM + "action." + action, null, app, Audio43327_PlaylistManager.class);
        // Extras come as name, value pairs; an odd count would read past the end of the array.
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(EXTRA + extras[i], extras[i + 1]);
        // Only the first broadcast is returned; callers that need more use send.
        return send(intent).get(0);
    }

    private List<Intent> send(Intent intent) {
        // Clearing first keeps broadcasts from earlier intents out of the returned list.
        shadowOf(app).clearBroadcastIntents();
        app.startService(intent);
        Device.settle();
        return shadowOf(app).getBroadcastIntents();
    }

    private static String result(Intent broadcast) {
        String action = broadcast.getAction();
        String status = broadcast.getStringExtra(EXTRA + "STATUS");
        // For example, an action ending in .PLAYLIST_NOT_LOADED with STATUS STALE gives
        // PLAYLIST_NOT_LOADED STALE; with no STATUS only the last word is kept.
        return action.substring(action.lastIndexOf('.') + 1) + (status != null ? " " + status : "");
    }

    private LoadStatus status() {
        return Audio43327_PlaylistManager.readStatus(app);
    }

    @Test
    public void fileStoreRoundTripAndAgeCheck() throws Exception {
        long now = System.currentTimeMillis();
        save(playlist(now - 2 * 3600000L));
        // Reading with a fresh store and building a Playlist from it checks every field written by
        // save, including all seven fields of the first track.
        PlaylistFileStore store = new PlaylistFileStore();
        store.read(app, "p.json");
        assertEquals(TaskState.DONE, store.state);
        Playlist read = new Playlist(store, app, (byte) 0);
        assertEquals(FOLDER, read.getId());
        assertEquals("owner", read.getName());
        assertEquals(FOLDER, read.getFolder());
        assertEquals(1, read.getCurrentTrackIndex());
        assertEquals(now - 2 * 3600000L, read.getTimestamp());
        assertEquals(4, read.getFlags());
        AudioItem two = read.getTrack(0);
        assertEquals("track_2.wav|Two|second|Artist|Album|1999|AUDIO", two.getUri() + "|" + two.getTitle() + "|"
                + two.getSubtitle() + "|" + two.getArtist() + "|" + two.getAlbum() + "|" + two.getYear() + "|" + two.getType());
        assertEquals(TrackType.LIVE_STREAM, read.getTrack(1).getType());

        // Two hours old is within the one-day default: loaded and made current.
        assertEquals("PLAYLIST_LOADED", result(run("LOAD", "FILENAME", "p.json")));
        assertEquals(LoadStatus.FRESH, status());
        assertEquals("Live", Audio43327_PlaylistManager.getCurrentPlaylist().getTrack(1).getTitle());

        // Older than the limit, or stamped in the future: stale. A limit of 0 takes any age.
        Intent load = new Intent(PM + "action.LOAD", null, app, Audio43327_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", "p.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 3600000L);
        // The limit of 3600000 ms is one hour, so the two-hour-old file is stale; the same intent
        // is reused below with the limit changed to 0.
        assertEquals("PLAYLIST_NOT_LOADED STALE", result(send(load).get(0)));
        // A timestamp one hour ahead of now is stale even under the default limit.
        save(playlist(now + 3600000L));
        assertEquals("PLAYLIST_NOT_LOADED STALE", result(run("LOAD", "FILENAME", "p.json")));
        save(playlist(now - 30 * 86400000L));
        // putExtra replaces the earlier limit, and 0 lets the 30-day-old file load.
        assertEquals("PLAYLIST_LOADED", result(send(load.putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L)).get(0)));

        // No file, a file that is no playlist, no file name.
        assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND", result(run("LOAD", "FILENAME", "none.json")));
        // A truncated JSON array is not a playlist, so the load fails with ERROR_LOADING and the
        // manager no longer reports a load in progress.
        Files.write(new File(app.getFilesDir(), "p.json").toPath(), "[1,2".getBytes(StandardCharsets.UTF_8));
        assertEquals("PLAYLIST_NOT_LOADED ERROR_LOADING", result(run("LOAD", "FILENAME", "p.json")));
        assertFalse(Audio43327_PlaylistManager.isLoadingOrExpanding(app));
        // Without a file name the reply is an ERROR broadcast, not PLAYLIST_NOT_LOADED.
        assertEquals("ERROR ERROR_LOADING", result(run("LOAD")));
    }

    @Test
    public void expandSaveAndCancel() throws Exception {
        // Nothing to expand or save.
        assertEquals("ERROR ERROR_EXPANDING", result(run("EXPAND")));
        assertEquals("ERROR ERROR_SAVING", result(run("SAVE", "FILENAME", "p.json")));

        // The arrays' tracks replace those with the same file and are added after the others; the
        // current track stays current. Saving follows the EXPANDED broadcast.
        Playlist base = playlist(1234L);
        Audio43327_PlaylistManager.setCurrentPlaylist(base);
        // The four array extras give resource ids for the bundled track files, titles,
        // descriptions and types; FILENAME with SAVE_AFTER_EXPANDING asks for a save to p.json
        // once expansion ends.
        Intent expand = new Intent(PM + "action.EXPAND", null, app, Audio43327_PlaylistManager.class)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio43327_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio43327_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio43327_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio43327_track_types)
                .putExtra(EXTRA + "FILENAME", "p.json")
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        List<Intent> sent = send(expand);
        assertEquals("PLAYLIST_EXPANDED", result(sent.get(0)));
        assertEquals(FOLDER, sent.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals("PLAYLIST_SAVED", result(sent.get(1)));
        assertEquals(LoadStatus.SAVED, status());
        Playlist expanded = Audio43327_PlaylistManager.getCurrentPlaylist();
        StringBuilder titles = new StringBuilder();
        for (AudioItem item : expanded.getTracks())
            titles.append(item.getTitle()).append(',');
        // Trace: the base held Two (track_2.wav) and Live; the array track with that same file
        // takes the first slot as Evening Tone, Live stays second and current, and Morning and
        // Night Tone are appended.
        assertEquals("Evening Tone,Live,Morning Tone,Night Tone,", titles.toString());
        assertEquals("Live", expanded.getCurrentTrack().getTitle());
        assertEquals(FOLDER, expanded.getFolder());
        // Expansion keeps the base playlist's folder and its timestamp of 1234.
        assertEquals(1234L, expanded.getTimestamp());
        PlaylistFileStore store = new PlaylistFileStore();
        store.read(app, "p.json");
        // The saved file holds all four merged tracks.
        assertEquals(4, store.tracks.size());

        // An empty file name expands without saving; a missing one fails the save.
        sent = send(expand.putExtra(EXTRA + "FILENAME", ""));
        // With an empty name only the EXPANDED broadcast comes; with the name removed a save is
        // still asked for, so the second broadcast is the save error.
        assertEquals(1, sent.size());
        assertEquals("PLAYLIST_EXPANDED", result(sent.get(0)));
        expand.removeExtra(EXTRA + "FILENAME");
        sent = send(expand);
        assertEquals("ERROR ERROR_SAVING", result(sent.get(1)));

        // After a cancel the manager reports later loads and expansions as cancelled.
        send(new Intent(PM + "action.CANCEL", null, app, Audio43327_PlaylistManager.class));
        assertEquals("ERROR CANCELLED_LOADING", result(run("LOAD", "FILENAME", "p.json")));
        assertEquals("ERROR CANCELLED_EXPANDING", result(run("EXPAND")));
    }
}
