/*
 * Requests reach the service through onStartCommand actions or bound calls. They end in playTrack
 * or load, which point the player at the track and call prepareAsync. onPrepared then starts the
 * player, onCompletion asks the playlist for the next track, and onError rebuilds the player and
 * reports the failure. Every state change goes through setPlaybackState, which mirrors it into the
 * playlist and broadcasts it. focusState and pausedForFocus link the focus callbacks to pause and
 * resume. The notification hooks follow the state changes. setPlaylist must be called before play,
 * skip or previous do anything.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of a playlist through one PlaybackController. Screens bind to it with the
 * START action and send it the play, pause, stop, skip, previous and rewind actions. It
 * broadcasts every change: STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED,
 * TRACK_CHANGED and ERROR. A finished track moves on by the playlist's play order and repeat
 * mode.
 */
public class AudioService extends Service
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * A missing extra reads as -1, which means no track was chosen.
	 */
	static final String EXTRA_TRACK_INDEX = "com.valmetec.bhajans.wallpaper.app.extra.TRACK_INDEX";

	// The volume while another app may sound over this one.
	private static final float DUCK_VOLUME = 0.1f;

	/**
	 * The channel is created in onCreate from API 26 on, and postNotification uses it.
	 */
	private static final String NOTIFICATION_CHANNEL = "playback";

	PlaybackController player;

	/**
	 * Within this class it changes only through setPlaybackState, which keeps the playlist and the
	 * listeners in step.
	 */
	PlaybackState playbackState = PlaybackState.Stopped;

	/**
	 * It starts without focus, so the first load or resume requests it.
	 */
	FocusState focusState = FocusState.NoFocusNoDuck;

	AudioFocusHelper focusHelper;

	/**
	 * Null until setPlaylist is called. play, skip and previous then do nothing, and a track that
	 * finishes stops playback.
	 */
	private Playlist playlist;

	// The track loaded into the player, or null before the first one.
	private AudioItem currentItem;

	private String nowPlayingText = "";

	/**
	 * It is kept here as well as in the playlist, so getRepeatMode answers even without one.
	 */
	private RepeatMode repeatMode = RepeatMode.OFF;

	// A temporary service stops itself when playback stops.
	private boolean temporary;

	// True while paused because another app took the audio focus; playback goes on when it returns.
	private boolean pausedForFocus;

	// The text of the playback notification.
	private String notificationText = "";

	@Override
	public void onCreate() {
		super.onCreate();

		player = new PlaybackController();
		// The listeners are wired before any load, so preparation, completion and errors all come
		// back to this service.
		player.preparedListener = this;
		player.completionListener = this;
		player.errorListener = this;

		focusHelper = new AudioFocusHelper(this, this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
						getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder over this service.
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unmatched action, START included, is ignored.
		if (intent != null) {
			String action = intent.getAction();

			if ("com.valmetec.bhajans.wallpaper.app.audio.action.PLAY".equals(action)) {
				play(intent);
			} else if ("com.valmetec.bhajans.wallpaper.app.audio.action.PAUSE".equals(action)) {
				pause(true);
			} else if ("com.valmetec.bhajans.wallpaper.app.audio.action.STOP".equals(action)) {
				stop();
			} else if ("com.valmetec.bhajans.wallpaper.app.audio.action.SKIP".equals(action)) {
				skip();
			} else if ("com.valmetec.bhajans.wallpaper.app.audio.action.PREVIOUS".equals(action)) {
				previous();
			} else if ("com.valmetec.bhajans.wallpaper.app.audio.action.REWIND".equals(action)) {
				rewind();
			}
		}

		// After the system kills the service it is not restarted with a null intent to replay.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
		}
		if (focusHelper != null) {
			focusHelper.abandonFocus();
		}
		// The player and focus are released first, then the notification is cancelled.
		onPlaybackReleased();
		super.onDestroy();
	}

	// ------ Actions -------------

	public String getPlayAction() {
		return "com.valmetec.bhajans.wallpaper.app.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.valmetec.bhajans.wallpaper.app.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.valmetec.bhajans.wallpaper.app.audio.action.STOP";
	}

	// Moves on to the next track.
	public String getSkipAction() {
		return "com.valmetec.bhajans.wallpaper.app.audio.action.SKIP";
	}

	public String getPreviousAction() {
		return "com.valmetec.bhajans.wallpaper.app.audio.action.PREVIOUS";
	}

	// Starts the current track again.
	public String getRewindAction() {
		return "com.valmetec.bhajans.wallpaper.app.audio.action.REWIND";
	}

	// The PLAYER_TYPE extra of the state broadcasts.
	int getServiceType() {
		// Always 0 here. It is sent as PLAYER_TYPE with every STATE_CHANGED broadcast.
		return 0;
	}

	// The id of the playback notification.
	int getServiceKind() {
		// Always 1. notify and cancel use the same id, so a cancel removes what was posted, and
		// each post replaces the previous one.
		return 1;
	}

	/**
	 * Plays the track of the TRACK_INDEX extra, or else the playlist's current track, or else the
	 * first. When that track is already loaded it goes on, and a paused one resumes; with no
	 * TRACK_INDEX a paused track, in the playlist or not, resumes. In shuffle order a track the
	 * extra chooses starts a new shuffled sequence.
	 */
	void play(Intent intent) {
		// Example: Paused and no extra leads to resume. Extra 3 in a five-track list while track 3
		// is loaded just sets the current index. Extra 7 is not chosen, so the current index is
		// used, or else 0, and an empty playlist returns.
		int index = intent != null ? intent.getIntExtra(EXTRA_TRACK_INDEX, -1) : -1;
		if (index == -1 && playbackState == PlaybackState.Paused) {
			resume();
			return;
		}
		if (playlist == null)
			return;
		boolean chosen = playlist.isValidIndex(index);
		if (!chosen)
			index = playlist.getCurrentTrackIndex();
		if (!playlist.isValidIndex(index))
			index = 0;
		if (!playlist.isValidIndex(index))
			return;

		// A stopped player always reloads, even when it is the same track.
		if (playbackState != PlaybackState.Stopped && playlist.getTrack(index).isSameTrack(currentItem)) {
			playlist.setCurrentTrack(index);
			if (playbackState == PlaybackState.Paused)
				resume();
		} else {
			playTrack(index);
			// The shuffle runs after playTrack has set the current track.
			if (chosen && playlist.getPlayOrder() == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
	}

	// Plays the URI in the intent's data, which need not be in the playlist.
	final void playUrl(Intent intent) {
		// The playlist's current index is left unchanged, so the loaded track and the playlist may
		// disagree until reload is called.
		Uri uri = intent.getData();
		if (uri != null)
			load(new AudioItem(uri.toString(), "", "", TrackType.AUDIO));
	}

	final void pause(boolean byUser) {
		// A pause from the player's own state or from a non-playing state does nothing, and
		// pausedForFocus is left unchanged.
		if (playbackState == PlaybackState.Playing && player.isActionAllowed(PlaybackCommand.PAUSE)) {
			player.pause();
			// A pause caused by focus loss (byUser false) is the only kind that onFocusChanged
			// later resumes by itself.
			pausedForFocus = !byUser;
			setPlaybackState(PlaybackState.Paused);
			// Broadcasts where playback stopped and updates the notification's progress.
			positionChanged(player.getCurrentPosition());
			onPlaybackPaused();
		}
	}

	final void pauseIfPlaying() {
		if (playbackState == PlaybackState.Playing)
			pause(true);
	}

	final void playIfPaused(Intent intent) {
		// With a TRACK_INDEX extra, play may load a different track instead of resuming.
		if (playbackState == PlaybackState.Paused)
			play(intent);
	}

	final void stop() {
		if (playbackState != PlaybackState.Stopped) {
			// When the player does not allow STOP in its current state, reset is used instead.
			if (player.isActionAllowed(PlaybackCommand.STOP))
				player.stop();
			else
				player.reset();
			pausedForFocus = false;
			setPlaybackState(PlaybackState.Stopped);
			setNowPlayingText("");
			onPlaybackStopped();
			// focusState changes only if the abandon succeeds. Otherwise a still Focused state
			// makes the next ensureFocused skip its request.
			if (focusHelper != null && focusHelper.abandonFocus())
				focusState = FocusState.NoFocusNoDuck;
			if (temporary)
				stopSelf();
		}
	}

	final void skip() {
		if (playlist != null) {
			// -1 means there is no next track, and then the current one keeps playing.
			int next = playlist.nextTrack(TrackChangeReason.MANUAL);
			if (next != -1)
				playTrack(next);
		}
	}

	// Before the first track the current one starts again.
	final void previous() {
		if (playlist != null) {
			int prev = playlist.previousTrack();
			if (prev != -1)
				playTrack(prev);
			else
				rewind();
		}
	}

	final void rewind() {
		// Seeking needs a prepared track. While Preparing or Stopped this does nothing.
		if (isPrepared())
			seekTo(0);
	}

	public final void seekTo(int millis) {
		if (player.isActionAllowed(PlaybackCommand.SEEK_TO)) {
			player.seekTo(millis);
			// The broadcast carries the requested position, not one read back from the player.
			positionChanged(millis);
		}
	}

	/**
	 * Stops and empties the player, and moves the position back to the one given.
	 */
	public final void reset(int position) {
		// Unlike stop, this keeps the notification and focus, and a temporary service does not
		// stop.
		player.reset();
		pausedForFocus = false;
		setPlaybackState(PlaybackState.Stopped);
		positionChanged(position);
	}

	// ------ Playback -------------

	final void playTrack(int index) {
		// The index is set before load, so the TRACK_CHANGED broadcast and the playlist already
		// point at the new track.
		playlist.setCurrentTrack(index);
		load(playlist.getTrack(index));
	}

	/**
	 * Loads the item into the player and starts preparing it; onPrepared starts it. A bundled
	 * track is opened from the playlist folder in the assets, any other from its URI.
	 */
	private void load(AudioItem item) {
		// currentItem is set first, so failed() can name the track even when opening it fails.
		currentItem = item;
		pausedForFocus = false;
		ensureFocused();

		// A player in ERROR or RELEASED is rebuilt. Any other player is reset before it gets a new
		// source.
		if (player.state == PlayerState.ERROR || player.state == PlayerState.RELEASED)
			player.recreatePlayer();
		else
			player.reset();

		try {
			if (item.isAsset()) {
				String folder = playlist != null ? playlist.getFolder() : "";
				// Example: folder "songs" and URI "a.mp3" open "songs/a.mp3". An empty folder or
				// no playlist opens "a.mp3".
				String assetName = folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
				// openFd throws for a missing asset, or one stored compressed, and that ends in
				// failed().
				AssetFileDescriptor descriptor = getAssets().openFd(assetName);
				try {
					player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				} finally {
					// The descriptor is closed once setDataSource returns, whether it succeeded or
					// failed.
					descriptor.close();
				}
			} else {
				player.setDataSource(item.getUri());
			}
		} catch (IOException e) {
			player.recreatePlayer();
			failed();
			return;
		} catch (RuntimeException e) {
			// Runtime failures of setDataSource, such as a bad URI or a wrong player state, are
			// handled like I/O ones. Both return before prepareAsync.
			player.recreatePlayer();
			failed();
			return;
		}

		nowPlayingText = getCurrentTitle();
		setPlaybackState(PlaybackState.Preparing);
		setNowPlayingText(nowPlayingText);
		sendUpdate(new Intent("com.valmetec.bhajans.wallpaper.app.broadcast.TRACK_CHANGED"));
		// The player starts later, in onPrepared, once preparation finishes.
		player.prepareAsync();
	}

	// Reports that the current track cannot be played, after the stop.
	private void failed() {
		// The player is not stopped here; every caller has already recreated it.
		setPlaybackState(PlaybackState.Stopped);
		setNowPlayingText("");
		onPlaybackStopped();
		Intent error = new Intent("com.valmetec.bhajans.wallpaper.app.broadcast.ERROR");
		error.putExtra("com.valmetec.bhajans.wallpaper.app.extra.ERROR_MESSAGE",
				getString(R.string.audio_error_playing, currentItem != null ? getCurrentTitle() : ""));
		sendUpdate(error);
	}

	final void resume() {
		if (playbackState == PlaybackState.Paused) {
			pausedForFocus = false;
			// Focus may have been lost while paused, so it is requested again before starting.
			ensureFocused();
			setPlaybackState(PlaybackState.Playing);
			startPlayer();
		}
	}

	// Starts the prepared player, at a low volume while ducking.
	final void startPlayer() {
		if (player.isActionAllowed(PlaybackCommand.START)) {
			// The volume is set on every start, so a duck from before the pause does not carry
			// over.
			float volume = (focusState == FocusState.NoFocusCanDuck) ? DUCK_VOLUME : 1.0f;
			player.setVolume(volume, volume);
			player.start();
			onPlaybackResumed();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		setPlaybackState(PlaybackState.Playing);
		startPlayer();
	}

	// A finished track moves on by the play order and repeat mode; at the end playback stops.
	@Override
	public void onCompletion(MediaPlayer mp) {
		// A track from playUrl with no playlist, or a -1 from nextTrack, stops playback.
		int next = playlist != null ? playlist.nextTrack(TrackChangeReason.COMPLETED) : -1;
		if (next != -1)
			playTrack(next);
		else
			stop();
	}

	// The player is recreated, so the next play starts afresh.
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		player.recreatePlayer();
		failed();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	void ensureFocused() {
		// A denied request leaves focusState as it was, and load or resume still carries on
		// without focus.
		if (focusState != FocusState.Focused && focusHelper != null
				&& focusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
			focusState = FocusState.Focused;
		}
	}

	/**
	 * Playback pauses when the focus is lost, ducks while another app may sound over it, and goes
	 * on when the focus comes back after a pause the loss caused.
	 */
	final void onFocusChanged(FocusState newState) {
		focusState = newState;
		// A loss while already paused or stopped changes nothing else. A user pause therefore
		// stays unmarked and is not resumed later.
		if (newState == FocusState.NoFocusNoDuck) {
			pause(false);
		} else if (newState == FocusState.Focused && playbackState == PlaybackState.Paused && pausedForFocus) {
			resume();
		} else if (playbackState == PlaybackState.Playing && player.isActionAllowed(PlaybackCommand.SET_VOLUME)) {
			float volume = (newState == FocusState.NoFocusCanDuck) ? DUCK_VOLUME : 1.0f;
			player.setVolume(volume, volume);
		}
	}

	// ------ State and broadcasts -------------

	final void setPlaybackState(PlaybackState state) {
		// The state is broadcast on every call, even when it is unchanged.
		playbackState = state;
		if (playlist != null)
			playlist.setState(state);
		Intent intent = new Intent("com.valmetec.bhajans.wallpaper.app.broadcast.STATE_CHANGED");
		intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.STATE", state.name());
		intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.PLAYER_TYPE", getServiceType());
		sendUpdate(intent);
	}

	private void setNowPlayingText(String text) {
		nowPlayingText = text;
		Intent intent = new Intent("com.valmetec.bhajans.wallpaper.app.broadcast.NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.NOW_PLAYING_TEXT", text);
		sendUpdate(intent);
		// Clearing the text leaves the notification alone; stop cancels it separately.
		if (text.length() > 0)
			onTitleChanged(text);
	}

	private void positionChanged(int position) {
		Intent intent = new Intent("com.valmetec.bhajans.wallpaper.app.broadcast.POSITION_CHANGED");
		intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.SEEK_POSITION", position);
		sendUpdate(intent);
		// The artist becomes the notification's sub text, alongside the progress.
		onProgressChanged(currentItem != null ? currentItem.getArtist() : "", position);
	}

	private void sendUpdate(Intent intent) {
		// Setting the package limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	// ------ Notification -------------

	final void setNotificationText(String text) {
		notificationText = text;
		// Reposts with no sub text or progress bar, so a title change clears both.
		postNotification(null, 0);
	}

	/**
	 * Shows the notification text, with the sub text and a progress bar over the track when
	 * given. It stays while playing and can be dismissed otherwise.
	 */
	private void postNotification(String subText, long progress) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (manager == null)
			return;
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, NOTIFICATION_CHANNEL) : new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher_icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(notificationText)
				.setOngoing(playbackState == PlaybackState.Playing);
		if (subText != null && subText.length() > 0)
			builder.setSubText(subText);
		int duration = getDuration();
		// The progress bar appears only for a prepared track with a length. Example: 30000 ms into
		// a 240000 ms track fills one eighth.
		if (progress > 0 && duration > 0)
			builder.setProgress(duration, (int) progress, false);
		manager.notify(getServiceKind(), builder.build());
	}

	private void cancelNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (manager != null)
			manager.cancel(getServiceKind());
	}

	// The notification stays, and can now be dismissed.
	protected void onPlaybackPaused() {
		// This and the other hooks are protected, so a subclass can replace the notification
		// handling.
		postNotification(null, 0);
	}

	// The notification stays while playing.
	protected void onPlaybackResumed() {
		postNotification(null, 0);
	}

	protected void onPlaybackStopped() {
		cancelNotification();
	}

	protected void onPlaybackReleased() {
		cancelNotification();
	}

	protected void onTitleChanged(String title) {
		setNotificationText(title);
	}

	protected void onProgressChanged(String artist, long progress) {
		postNotification(artist, progress);
	}

	// ------ Playlist and queries -------------

	public final Playlist getPlaylist() {
		return playlist;
	}

	public final void setPlaylist(Playlist playlist) {
		// Neither the state nor the repeat mode is passed on to the new playlist;
		// notifyPlaylistChanged passes the state.
		this.playlist = playlist;
	}

	// The playlist takes over the service's playback state.
	public final void notifyPlaylistChanged() {
		if (playlist != null)
			playlist.setState(playbackState);
	}

	// The playlist's current track becomes the loaded track, where the playlist holds it.
	public final void reload() {
		if (playlist != null && currentItem != null) {
			// When the playlist does not hold the track (-1), the index stays as it was.
			int index = playlist.indexOf(currentItem);
			if (index != -1)
				playlist.setCurrentTrack(index);
		}
	}

	public final void setCurrentIndex(int index) {
		// Only the index moves; nothing is loaded or played.
		if (playlist != null)
			playlist.setCurrentTrack(index);
	}

	public final void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	public final AudioItem getCurrentItem() {
		return currentItem;
	}

	// The title of the loaded track, or its URI when it has none.
	final String getCurrentTitle() {
		if (currentItem == null)
			return "";
		String title = currentItem.getTitle();
		// Example: title "" with URI "a.mp3" gives "a.mp3".
		return title.length() > 0 ? title : currentItem.getUri();
	}

	public final String getNowPlayingText() {
		return nowPlayingText;
	}

	public final PlayOrder getPlayOrder() {
		// Without a playlist the order reads as SEQUENTIAL.
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	public final RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public final void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
	}

	public final PlaybackState getState() {
		return playbackState;
	}

	public final boolean isIdle() {
		return playbackState == PlaybackState.Stopped;
	}

	public final boolean isActive() {
		// Preparing counts as active but not as prepared.
		return playbackState != PlaybackState.Stopped;
	}

	public final boolean isPlaying() {
		return playbackState == PlaybackState.Playing;
	}

	public final boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	// A track is prepared while it plays or is paused.
	public final boolean isPrepared() {
		return playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused;
	}

	// The loaded track plays from the network.
	public final boolean isStreaming() {
		return currentItem != null && currentItem.isStreamable();
	}

	// The length of the prepared track in milliseconds, or -1.
	public final int getDuration() {
		// The player is asked only while a track is prepared. While Preparing or Stopped the
		// answer is -1.
		return isPrepared() ? player.getDuration() : -1;
	}

	// The position in the prepared track in milliseconds, or -1.
	public final int getPosition() {
		return isPrepared() ? player.getCurrentPosition() : -1;
	}
}
