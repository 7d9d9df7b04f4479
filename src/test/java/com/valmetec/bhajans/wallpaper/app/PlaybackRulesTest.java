/*
 * Checks the playback rules: which PlaybackCommand each PlayerState allows, how PlaybackController
 * treats a refused call, and how Playlist picks the next and previous track for each PlayOrder and
 * RepeatMode. Most cases use a bare four-track playlist. The shuffle test also runs a three-track
 * playlist through AudioService, with Device.advance finishing each track.
 */
package com.valmetec.bhajans.wallpaper.app;

import static org.junit.Assert.*;

import android.content.Intent;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    /**
     * Each row is a command, a colon, and the states that allow it; NONE lists none.
     */
    private static final String[] ALLOWED = {
        "NONE:",
        "SET_DATA_SOURCE: IDLE",
        "PREPARE_ASYNC: INITIALIZED STOPPED",
        "START: PREPARED STARTED PAUSED PLAYBACK_COMPLETED",
        "PAUSE: STARTED PAUSED PLAYBACK_COMPLETED",
        "STOP: PREPARED STARTED STOPPED PAUSED PLAYBACK_COMPLETED",
        "SEEK_TO: PREPARED STARTED PAUSED PLAYBACK_COMPLETED",
        "GET_DURATION: PREPARED STARTED PAUSED STOPPED PLAYBACK_COMPLETED",
        "GET_CURRENT_POSITION: IDLE INITIALIZED PREPARED STARTED PAUSED STOPPED PLAYBACK_COMPLETED",
        "RESET: IDLE ERROR INITIALIZED PREPARING PREPARED STARTED STOPPED PLAYBACK_COMPLETED PAUSED",
    };

    @Test
    public void commandsAreAllowedOnlyInTheirPlayerStates() {
        for (String row : ALLOWED) {
            // "NONE:" splits into one part because split drops trailing empty strings, hence the
            // length check.
            String[] parts = row.split(":");
            PlaybackCommand command = PlaybackCommand.valueOf(parts[0]);
            Set<PlayerState> states = EnumSet.noneOf(PlayerState.class);
            for (String name : parts.length > 1 ? parts[1].trim().split(" ") : new String[0])
                states.add(PlayerState.valueOf(name));
            // Every state is checked, so a state missing from a row must be refused.
            for (PlayerState state : PlayerState.values())
                assertEquals(command + " in " + state, states.contains(state), command.isAllowedIn(state));
            assertEquals(command != PlaybackCommand.NONE, command.isValid());
        }
        // The controller refuses a call outside its states, and records it as the last action.
        PlaybackController controller = new PlaybackController();
        try {
            controller.pause();
            fail();
        } catch (IllegalStateException expected) {
        }
        // The refused pause is still recorded as lastAction, and a fresh controller reports -1 as
        // its duration.
        assertEquals(PlaybackCommand.PAUSE, controller.lastAction);
        assertEquals(-1, controller.getDuration());
    }

    private static Playlist playlist(PlayOrder order, RepeatMode repeat, int current) {
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 0; i < 4; i++)
            tracks.add(new AudioItem("t" + i + ".wav", "T" + i, "", TrackType.AUDIO));
        Playlist p = new Playlist("id", "name", "folder", tracks, current, 0, 0);
        p.setPlayOrder(order);
        p.setRepeatMode(repeat);
        return p;
    }

    /**
     * Short names; DONE here is a finished track, not TaskState.DONE.
     */
    private static final TrackChangeReason MANUAL = TrackChangeReason.MANUAL, DONE = TrackChangeReason.COMPLETED;

    @Test
    public void sequentialStopsOrWrapsByRepeatMode() {
        Playlist p = playlist(PlayOrder.SEQUENTIAL, RepeatMode.OFF, 2);
        // With repeat off at the end: 2 goes to 3, then -1, and the index stays 3.
        assertEquals(3, p.nextTrack(DONE));
        assertEquals(-1, p.nextTrack(DONE));
        assertEquals(3, p.getCurrentTrackIndex());
        assertEquals(2, p.previousTrack());
        p.setCurrentTrack(0);
        // At the start, previous also gives -1 and leaves the index at 0.
        assertEquals(-1, p.previousTrack());
        assertEquals(0, p.getCurrentTrackIndex());

        p = playlist(PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS, 3);
        // Repeating all tracks wraps both ways: 3 to 0, and back to 3.
        assertEquals(0, p.nextTrack(DONE));
        assertEquals(3, p.previousTrack());

        p = playlist(PlayOrder.SEQUENTIAL, RepeatMode.ONE_TRACK, 3);
        // Repeat one holds 3 only for a finished track; a manual next wraps to 0.
        assertEquals(3, p.nextTrack(DONE));
        assertEquals(0, p.nextTrack(MANUAL));

        // With no current track (-1), next starts at 0.
        assertEquals(0, playlist(PlayOrder.SEQUENTIAL, RepeatMode.OFF, -1).nextTrack(MANUAL));
    }

    @Test
    public void shufflePlaysEachTrackOnceFromTheCurrent() {
        for (RepeatMode repeat : new RepeatMode[] { RepeatMode.OFF, RepeatMode.ALL_TRACKS }) {
            Playlist p = playlist(PlayOrder.SHUFFLE, repeat, 2);
            p.shuffle();
            List<Integer> seen = new ArrayList<Integer>();
            seen.add(2);
            // From track 2, three finished tracks cover all four, none twice.
            for (int i = 0; i < 3; i++)
                seen.add(p.nextTrack(DONE));
            assertEquals(new HashSet<Integer>(List.of(0, 1, 2, 3)), new HashSet<Integer>(seen));
            // previous steps back to the third track seen, and a manual next returns to the
            // fourth.
            assertEquals(seen.get(2).intValue(), p.previousTrack());
            assertEquals(seen.get(3).intValue(), p.nextTrack(MANUAL));
            // After all four, repeat off stops with -1, while repeating all tracks starts over at
            // 2, where the shuffle began.
            assertEquals(repeat == RepeatMode.OFF ? -1 : 2, p.nextTrack(DONE));
            p.setRepeatMode(RepeatMode.ONE_TRACK);
            int current = p.getCurrentTrackIndex();
            assertEquals(current, p.nextTrack(DONE));
        }

        // A track chosen in the service starts the shuffled sequence: each row plays all three, then stops.
        AudioService s = Device.service(AudioService.class);
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 1; i <= 3; i++)
            tracks.add(new AudioItem("track_" + i + ".wav", "T" + i, "", TrackType.AUDIO));
        Playlist p = new Playlist("id", "name", "Audio43327/playlist_364316_257169_43327", tracks, 1, 0, 0);
        p.setPlayOrder(PlayOrder.SHUFFLE);
        p.shuffle();
        s.setPlaylist(p);
        for (int row = 0; row < 3; row++) {
            s.onStartCommand(new Intent(s.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, row), 0, row + 1);
            // 100 ms covers the 10 ms preparation that Device gives each player.
            Device.advance(100);
            List<Integer> played = new ArrayList<Integer>();
            // Each step lets a 3000 ms track finish; allowing four steps means an extra track
            // would show.
            for (int i = 0; i < 4 && s.isActive(); i++) {
                played.add(p.getCurrentTrackIndex());
                Device.advance(3000);
            }
            assertEquals(row, played.get(0).intValue());
            assertEquals(new HashSet<Integer>(List.of(0, 1, 2)), new HashSet<Integer>(played));
            // Exactly three tracks played, starting at the chosen row, before the service stopped.
            assertEquals(3, played.size());
        }
    }

    @Test
    public void randomNeverRepeatsTheCurrentAndGoesBackToThePrevious() {
        Playlist p = playlist(PlayOrder.RANDOM, RepeatMode.OFF, 1);
        for (int i = 0; i < 20; i++) {
            int before = p.getCurrentTrackIndex();
            int next = p.nextTrack(DONE);
            // A random next is any other track, never the current one.
            assertTrue(next >= 0 && next < 4 && next != before);
            assertEquals(before, p.previousTrack());
            p.setCurrentTrack(next);
        }
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // Repeat one still holds the current track when it finishes.
        assertEquals(p.getCurrentTrackIndex(), p.nextTrack(DONE));
    }
}
