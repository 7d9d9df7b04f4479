/*
 * Opens the player activity three times against the same saved playlist file, and checks through
 * the list rows whether expansion or loading produced the playlist. Between starts the test edits
 * the JSON file directly. A changed title proves the second start loaded the file. A timestamp
 * pushed two days back makes the third start expand again from the bundled arrays and rewrite the
 * file. Each onStop is followed by settle so the activity's queued work finishes before the file
 * is touched.
 */
package com.valmetec.bhajans.wallpaper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The first start expands the bundled playlist and saves it; the next start loads the saved
 * file; a file older than the age limit is expanded again.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void firstStartExpandsAndSavesNextStartLoads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "Audio43327_playlist.json");

        Audio43327 first = Device.open(Audio43327.class);
        assertEquals("[Morning Tone, Evening Tone, Night Tone]", titles(first));
        assertTrue(file.exists());
        assertEquals(LoadStatus.SAVED, Audio43327_PlaylistManager.readStatus(first));
        first.onStop();
        Device.settle();

        // A title changed in the saved file shows on the next start: the file was loaded.
        JSONObject json = read(file);
        // The first save's timestamp is kept, both to age the file later and to compare against
        // the rewritten one.
        long stamp = json.getLong("timestamp");
        json.getJSONArray("tracks").getJSONObject(0).put("title", "Saved Tone");
        write(file, json);
        Audio43327 second = Device.open(Audio43327.class);
        assertEquals("[Saved Tone, Evening Tone, Night Tone]", titles(second));
        assertEquals("Audio43327/playlist_364316_257169_43327", second.playlist.getFolder());
        second.onStop();
        Device.settle();

        // Two days old: expanded again from the arrays, and saved with a new timestamp.
        json = read(file);
        // Two days back is past the one-day default age, so this file counts as stale.
        json.put("timestamp", stamp - 2 * 86400000L);
        write(file, json);
        Audio43327 third = Device.open(Audio43327.class);
        assertEquals("[Morning Tone, Evening Tone, Night Tone]", titles(third));
        // The new timestamp is at least the first one and the saved title is back to Morning Tone,
        // so the file was rewritten.
        assertTrue(read(file).getLong("timestamp") >= stamp);
        assertEquals("Morning Tone", read(file).getJSONArray("tracks").getJSONObject(0).getString("title"));
    }

    private static String titles(Audio43327 activity) {
        ListAdapter adapter = activity.getListAdapter();
        StringBuilder sb = new StringBuilder("[");
        // Adapter items must be AudioItem; the result is shaped like List.toString so it compares
        // as one string.
        for (int i = 0; i < adapter.getCount(); i++)
            sb.append(i > 0 ? ", " : "").append(((AudioItem) adapter.getItem(i)).getTitle());
        return sb.append("]").toString();
    }

    private static JSONObject read(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static void write(File file, JSONObject json) throws Exception {
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
