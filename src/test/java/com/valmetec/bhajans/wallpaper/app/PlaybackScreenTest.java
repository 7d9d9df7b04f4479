/*
 * Drives the player activity Audio43327 and the playback services through Robolectric, checking
 * that clicks, menu picks and intents change the service state and what the screen shows. Helpers
 * reach views by id and send clicks and options-menu picks. After each one they call play, so
 * queued intents are delivered and a newly started player has prepared before anything is
 * asserted. The activity and its service come from Device, and Device.advance moves the shared
 * clock. Timings such as a three-second track ending or the paused time blinking are reached by
 * advancing time rather than waiting.
 */
package com.valmetec.bhajans.wallpaper.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackScreenTest {

    /**
     * Reads a TextView's shown text as a plain String so it can be compared with assertEquals; the
     * id must name a TextView or the cast fails.
     */
    private static String text(Audio43327 a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks through the view's own listener, then runs play so the service has acted on the
     * resulting intent before the caller asserts.
     */
    private static void click(Audio43327 a, int id) {
        a.findViewById(id).performClick();
        play();
    }

    // Delivers the intents sent, then gives a started player time to prepare.
    private static void play() {
        Device.settle();
        Device.advance(100);
    }

    /**
     * Returns the resource id the ImageView's current drawable was loaded from, which tells which
     * indicator icon is shown without comparing images.
     */
    private static int icon(Audio43327 a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Menu menu(Audio43327 a) {
        // A PopupMenu is used only to obtain a real Menu instance; the activity's
        // onCreatePanelMenu fills it as it would the options panel, so item ids and checked states
        // come from the activity's own menu code.
        Menu menu = new PopupMenu(a, a.getListView()).getMenu();
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private static void select(Audio43327 a, Menu menu, int id) {
        // Routes the pick through onMenuItemSelected with the options-panel feature, so the
        // activity's handler sees it as an options-menu choice.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        play();
    }

    @Test
    public void rowsControlsAndSeekBarPlayThroughTheServiceAndMoveTheScreen() {
        // The bundled list has three rows, Morning, Evening and Night Tone, and the test expects
        // each track to last three seconds, which the later timings rely on.
        Audio43327 a = Device.open(Audio43327.class);
        AudioService s = Device.service(AudioService.class);
        ListView list = a.getListView();
        assertEquals(3, list.getAdapter().getCount());

        // Clicking row 0 starts Morning Tone: play is hidden and pause shown, and a total of 0:03
        // with a seek bar maximum of 3000 shows that the bar counts milliseconds.
        shadowOf(list).performItemClick(0);
        play();
        assertEquals(PlaybackState.Playing, s.getState());
        assertEquals("Morning Tone", text(a, R.id.track_title));
        assertEquals(View.GONE, a.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());
        assertEquals("0:03", text(a, R.id.time_total));
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
        assertEquals(3000, bar.getMax());

        click(a, R.id.pause);
        assertEquals(PlaybackState.Paused, s.getState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
        // While paused the current time blinks: after 500 ms it is hidden, and after another 500
        // ms it is shown again.
        View time = a.findViewById(R.id.time_current);
        Device.advance(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        Device.advance(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        // Calling the listener with fromUser true acts as a drag to 2000 ms; after settle the
        // service has sought there, and the label shows it in minutes and seconds as 0:02.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
        Device.settle();
        assertEquals(2000, s.getPosition());
        assertEquals(2000, bar.getProgress());
        assertEquals("0:02", text(a, R.id.time_current));

        click(a, R.id.play);
        assertEquals(PlaybackState.Playing, s.getState());
        // Next from Morning Tone moves to list index 1.
        click(a, R.id.next);
        assertEquals("Evening Tone", text(a, R.id.track_title));
        assertEquals(1, a.playlist.getCurrentTrackIndex());

        // A finished track moves on in list order; after the last one playback stops.
        Device.advance(3000);
        assertEquals("Night Tone", text(a, R.id.track_title));
        assertEquals(PlaybackState.Playing, s.getState());
        Device.advance(3000);
        assertEquals(PlaybackState.Stopped, s.getState());
        assertEquals(a.getString(R.string.no_track), text(a, R.id.track_title));

        // After playback stopped at the end of the list, prev lands on index 1 without starting
        // it; play then starts Evening Tone.
        click(a, R.id.prev);
        assertEquals(1, a.playlist.getCurrentTrackIndex());
        click(a, R.id.play);
        assertEquals("Evening Tone", text(a, R.id.track_title));
        // A MediaPlayer error raised on the service's player stops playback and puts an error
        // message naming the track in the title in place of the track name.
        shadowOf(s.player.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Device.settle();
        assertEquals(PlaybackState.Stopped, s.getState());
        assertEquals(a.getString(R.string.audio_error_playing, "Evening Tone"), text(a, R.id.track_title));

        click(a, R.id.play);
        // Stop, unlike pause, resets the current time to 0:00 and shows the play button again.
        click(a, R.id.stop);
        assertEquals(PlaybackState.Stopped, s.getState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
        assertEquals("0:00", text(a, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatBoxesAndSubmenusStoreTheModeAndShowIt() {
        // Each box click also shows a toast naming the new mode, checked through the latest toast
        // text.
        Audio43327 a = Device.open(Audio43327.class);
        click(a, R.id.indicator_shuffle_box);
        assertEquals(PlayOrder.SHUFFLE, a.getPlaylistMode());
        assertEquals(PlayOrder.SHUFFLE, a.playlist.getPlayOrder());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
        assertEquals(a.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());

        // The repeat box cycles the mode: from the starting mode it goes to ONE_TRACK, then to
        // ALL_TRACKS, each with its own icon.
        click(a, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, a.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(a, R.id.indicator_repeat));
        assertEquals(a.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        click(a, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, a.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(a, R.id.indicator_repeat));

        Menu menu = menu(a);
        // onPreparePanel checks the submenu items that match the current modes; it is passed a
        // null view here.
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        // The submenu items set a mode directly rather than cycling it, and update the activity,
        // the playlist and the icons alike.
        select(a, menu, R.id.shuffle_mode_off);
        select(a, menu, R.id.repeat_mode_off);
        assertEquals(PlayOrder.SEQUENTIAL, a.getPlaylistMode());
        assertEquals(RepeatMode.OFF, a.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(a, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_off, icon(a, R.id.indicator_repeat));

        // The stored modes come back with the next start.
        click(a, R.id.indicator_repeat_box);
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(Device.open(Audio43327.class), R.id.indicator_repeat));
    }

    @Test
    public void optionsMenuSharesRefreshesStopsGoesToTheCurrentTrackAboutAndHome() {
        Audio43327 a = Device.open(Audio43327.class);
        AudioService s = Device.service(AudioService.class);
        Menu menu = menu(a);
        assertTrue(menu.findItem(R.id.share).getActionProvider() != null);
        // With nothing playing, going to the current track only shows the no_current_track toast.
        select(a, menu, R.id.goto_current_track);
        assertEquals(a.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        shadowOf(a.getListView()).performItemClick(2);
        play();
        // Although the share item carries an action provider, picking it starts an ACTION_SEND
        // whose text names the playing track, here row 2, Night Tone.
        select(a, menu, R.id.share);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Night Tone", share.getStringExtra(Intent.EXTRA_TEXT));

        // Counting toasts before and after shows that going to a playing track shows no toast; it
        // selects that track's row instead.
        int toasts = ShadowToast.shownToastCount();
        select(a, menu, R.id.goto_current_track);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(2, a.getListView().getSelectedItemPosition());

        // Refresh builds a new Playlist object, checked by identity, and the list still has the
        // three bundled rows.
        Playlist before = a.playlist;
        select(a, menu, R.id.refresh);
        assertNotSame(before, a.playlist);
        assertEquals(3, a.getListView().getAdapter().getCount());

        select(a, menu, R.id.stop);
        assertEquals(PlaybackState.Stopped, s.getState());

        select(a, menu, R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.app_version).isShown());
        // A RoboMenuItem carrying android.R.id.home is picked like the action bar's up item, and
        // the activity finishes.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
    }

    private static void send(Context c, String action, Uri data) {
        // Builds an explicit intent whose action is the soundboard action prefix plus the given
        // name, with an optional data Uri, and delivers it before returning.
        c.startService(new Intent("com.valmetec.bhajans.wallpaper.app.soundboard.action." + action, data, c, SoundboardService.class));
        play();
    }

    @Test
    public void soundboardIntentsDriveItsPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        // The soundboard is first sent a bare clip URL with no playlist, then given a two-track
        // playlist, then sent the clip again, and each action is checked in each setup.
        SoundboardService s = Device.service(SoundboardService.class);
        // A paused clip resumes where it was, with no playlist and (at the end) with one.
        Uri clip = Uri.parse("http://127.0.0.1/clip.mp3");
        send(app, "URL", clip);
        Device.advance(1000);
        send(app, "PAUSE", null);
        // Resuming a paused clip keeps its position, at least the 1000 ms played before the pause.
        send(app, "PLAY_IF_PAUSED", null);
        assertEquals(PlaybackState.Playing, s.getState());
        assertTrue(s.getPosition() >= 1000);
        s.setPlaylist(new Playlist("sb", "Soundboard", "Audio43327/playlist_364316_257169_43327",
                List.of(new AudioItem("track_1.wav", "One", "", TrackType.AUDIO), new AudioItem("track_2.wav", "Two", "", TrackType.AUDIO)), -1, 0, 0));

        // With the playlist's index given as -1, PLAY starts at the first track, One, and
        // notification 2 shows its title followed by (Playing).
        send(app, "PLAY", null);
        assertEquals(PlaybackState.Playing, s.getState());
        assertEquals("One (Playing)", shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2)).getContentText().toString());
        Device.advance(1000);
        // PLAY while already playing restarts the track, so the position drops from about 1000 ms
        // to under 500.
        send(app, "PLAY", null);
        assertTrue(s.getPosition() < 500);

        send(app, "PAUSE", null);
        assertEquals(PlaybackState.Paused, s.getState());
        // The conditional actions act only in the matching state: PAUSE_IF_PLAYING leaves a paused
        // player paused, PLAY_IF_PAUSED resumes it, and the pair is then repeated starting from
        // playing.
        send(app, "PAUSE_IF_PLAYING", null);
        assertEquals(PlaybackState.Paused, s.getState());
        send(app, "PLAY_IF_PAUSED", null);
        assertEquals(PlaybackState.Playing, s.getState());
        send(app, "PAUSE_IF_PLAYING", null);
        assertEquals(PlaybackState.Paused, s.getState());
        send(app, "PLAY_IF_PAUSED", null);

        // SKIP moves to the next playlist track; REWIND after 1500 ms of play brings the position
        // back near the start.
        send(app, "SKIP", null);
        assertEquals("Two", s.getCurrentItem().getTitle());
        Device.advance(1500);
        send(app, "REWIND", null);
        assertTrue(s.getPosition() < 500);

        // A URL sent while a playlist is set still plays the clip and shows its URL as the
        // now-playing text, and a pause and resume keep both the clip and its position.
        send(app, "URL", clip);
        assertEquals("http://127.0.0.1/clip.mp3", s.getNowPlayingText());
        assertEquals(PlaybackState.Playing, s.getState());
        Device.advance(1000);
        send(app, "PAUSE_IF_PLAYING", null);
        send(app, "PLAY_IF_PAUSED", null);
        assertEquals(PlaybackState.Playing, s.getState());
        assertEquals("http://127.0.0.1/clip.mp3", s.getCurrentItem().getUri());
        assertTrue(s.getPosition() >= 1000);
        send(app, "STOP", null);
        assertEquals(PlaybackState.Stopped, s.getState());
    }
}
