/*
 * Plays soundboard clips through the AudioService base class, supplying its own action strings,
 * type codes and focus handling while leaving the playback hooks empty. onStartCommand matches
 * each start intent by its action and routes it to a base playback method. play restarts a clip
 * that is already playing, and onPrepared marks the state Playing, labels the notification and
 * then starts the player.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	protected final void onPlaybackPaused() {
	}

	@Override
	protected final void onPlaybackResumed() {
	}

	@Override
	protected final void onPlaybackStopped() {
	}

	@Override
	protected final void onPlaybackReleased() {
	}

	/**
	 * Requests audio focus unless it is already held.
	 */
	@Override
	final void ensureFocused() {
		if (focusState != FocusState.Focused) {
			if (focusHelper != null) {
				// A refused request leaves focusState unchanged, so the next call asks again; with
				// no helper, focus is never requested.
				if (focusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
					focusState = FocusState.Focused;
				}
			}
		}
	}

	@Override
	protected final void onTitleChanged(String title) {
	}

	@Override
	protected final void onProgressChanged(String artist, long progress) {
	}

	@Override
	final int getServiceType() {
		return 1;
	}

	@Override
	final int getServiceKind() {
		return 2;
	}

	@Override
	public final String getPlayAction() {
		// Each action getter returns the same literal that onStartCommand compares, so the two
		// must change together.
		return "com.valmetec.bhajans.wallpaper.app.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.valmetec.bhajans.wallpaper.app.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.valmetec.bhajans.wallpaper.app.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.valmetec.bhajans.wallpaper.app.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.valmetec.bhajans.wallpaper.app.soundboard.action.REWIND";
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind hands out a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	// restarts the current clip from the beginning before playing
	@Override
	final void play(Intent intent) {
		// Seeking back to 0 happens only when a clip is playing, a player exists and it allows
		// SEEK_TO; super.play runs in every case.
		if ((playbackState == PlaybackState.Playing) && (player != null)) {
			if (player.isActionAllowed(PlaybackCommand.SEEK_TO)) {
				player.seekTo(0);
			}
		}

		super.play(intent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		setPlaybackState(PlaybackState.Playing);

		// The text is the current title followed by the localized playing label in parentheses.
		String title = getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")";

		setNotificationText(title);

		startPlayer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent does nothing, and any action not listed below is ignored.
		if (intent != null) {
			String action = intent.getAction();

			if ("com.valmetec.bhajans.wallpaper.app.soundboard.action.PLAY".equals(action)) {
				play(intent);
			} else if ("com.valmetec.bhajans.wallpaper.app.soundboard.action.PAUSE".equals(action)) {
				pause(true);
			} else if ("com.valmetec.bhajans.wallpaper.app.soundboard.action.SKIP".equals(action)) {
				skip();
			} else if ("com.valmetec.bhajans.wallpaper.app.soundboard.action.STOP".equals(action)) {
				stop();
			} else if ("com.valmetec.bhajans.wallpaper.app.soundboard.action.REWIND".equals(action)) {
				rewind();
			} else if ("com.valmetec.bhajans.wallpaper.app.soundboard.action.URL".equals(action)) {
				// These three actions have no getter and are recognized only here.
				playUrl(intent);
			} else if ("com.valmetec.bhajans.wallpaper.app.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
				pauseIfPlaying();
			} else if ("com.valmetec.bhajans.wallpaper.app.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
				playIfPaused(intent);
			}
		}

		// If the process is killed, the system does not recreate this service until a new start
		// intent arrives.
		return START_NOT_STICKY;
	}
}
