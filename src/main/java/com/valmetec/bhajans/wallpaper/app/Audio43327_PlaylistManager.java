package com.valmetec.bhajans.wallpaper.app;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass that loads, expands and saves playlists
 * on a separate handler thread.
 */
public class Audio43327_PlaylistManager extends IntentService {

    /** Loads a playlist from file. */
    private static final String ACTION_LOAD = "com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.action.LOAD";
    /** Expands the current playlist with tracks from resource arrays. */
    private static final String ACTION_EXPAND = "com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.action.EXPAND";
    /** Saves a playlist to file. */
    private static final String ACTION_SAVE = "com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.action.SAVE";
    /** Cancels an in-progress load or save. */
    private static final String ACTION_CANCEL = "com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.action.CANCEL";

    /** The file name from which to load, or to which to save, the playlist. */
    public static final String EXTRA_FILENAME = "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.FILENAME";
    /** The identifier of the playlist concerned. */
    public static final String EXTRA_PLAYLIST_ID = "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.PLAYLIST_ID";
    /** Age limit for the playlist's retrieval datetime. */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /** The resource ID for the array of files of the playlist tracks. */
    public static final String EXTRA_FILES_RES_ID = "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.FILES_RES_ID";
    /** The resource ID for the array of titles of the playlist tracks. */
    public static final String EXTRA_TITLES_RES_ID = "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.TITLES_RES_ID";
    /** The resource ID for the array of descriptions of the playlist tracks. */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /** The resource ID for the array of track types of the playlist tracks. */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /** Save the playlist to file after expanding. */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** Action received when the playlist has loaded from file. */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /** Action received when the playlist is <em>not</em> loaded from file. Use getExtras to obtain any other relevant data. */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /** Action received when the playlist has expanded. */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /** Action received when the playlist is saved to file. */
    public static final String BROADCAST_PLAYLIST_SAVED = "com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /** Action received when an operation fails or is cancelled. */
    public static final String BROADCAST_ERROR = "com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager.broadcast.ERROR";
    /** Milliseconds in a 24 hour day. */
	private static final long ONE_DAY_IN_MILLISECS = 24L * 60 * 60 * 1000;
	/** The current playlist, shared across service invocations. */
	private static Playlist currentPlaylist = null;
	/**
	 * This preferences file is shared by the static readers and updateStatus, so the status
	 * outlives the service instance.
	 */
	private static final String PREFS_NAME = "com.valmetec.bhajans.wallpaper.app.Audio43327.PlaylistManager";

    /**
     * Returns the current playlist, if any has been set.
     *
     * @return Current playlist object, if any.
     * @see #setCurrentPlaylist(Playlist)
     */
    static Playlist getCurrentPlaylist() {
        // The static field keeps the playlist across service instances within the same process.
        return currentPlaylist;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist The new current playlist.
     * @see #getCurrentPlaylist()
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Read the status of the <tt>Audio43327PlaylistManager</tt>. Returns
     * <code>UNKNOWN</code> if no previous status can be found. If this
     * method returns <tt>UNKNOWN</tt>, it does not mean that no prior
     * operation was performed, nor can the outcome be predicted.
     *
     * @param context — A <tt>ContextWrapper</tt> in which to operate.
     * @return The persisted status of the <tt>Audio43327PlaylistManager</tt>.
     * @see com.valmetec.bhajans.wallpaper.app.LoadStatus#UNKNOWN
     */
    static LoadStatus readStatus(ContextWrapper context) {
        LoadStatus result = LoadStatus.UNKNOWN;
        // This reads the persisted value rather than an instance field, so any context can query
        // it without a running service.
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            String status = pref.getString("STATUS", result.name());
            // The stored text must be the name of a LoadStatus constant, as written by
            // updateStatus, or valueOf throws.
            result = LoadStatus.valueOf(status);
        }
        return result;
    }

    /**
     * Returns <tt>TRUE</tt> if an expanding operation is in progress
     * in the given contextual environment.
     *
     * @param contextWrapper The contextual environment in which an expanding
     *                       operation may be in progress.
     * @return <tt>TRUE</tt> if an expanding operation is in progress. Otherwise
     * returns <tt>FALSE</tt>.
     * @see #readStatus
     * @see com.valmetec.bhajans.wallpaper.app.LoadStatus
     * @see #isLoadingOrExpanding
     * @see #isSavingOrExpanding
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == LoadStatus.EXPANDING;
    }

    /**
     * Returns <tt>TRUE</tt> if the given context is currently loading
     * or expanding a playlist.
     *
     * @param contextWrapper The contextual environment in which a loading
     *                       or expanding operation may be in progress.
     * @return <tt>TRUE</tt> if a loading or expanding operation is in progress.
     * Otherwise returns <tt>FALSE</tt>.
     * @see #readStatus
     * @see com.valmetec.bhajans.wallpaper.app.LoadStatus
     * @see #isExpanding
     * @see #isSavingOrExpanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        LoadStatus status = readStatus(contextWrapper);
        return status == LoadStatus.LOADING || status == LoadStatus.EXPANDING;
    }

    /**
     * Returns <tt>TRUE</tt> if the given context is currently saving
     * or expanding a playlist.
     *
     * @param contextWrapper The contextual environment in which a saving
     *                       or expanding operation may be in progress.
     * @return <tt>TRUE</tt> if a saving or expanding operation is in progress.
     * Otherwise returns <tt>FALSE</tt>.
     * @see #readStatus
     * @see com.valmetec.bhajans.wallpaper.app.LoadStatus
     * @see #isExpanding
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        LoadStatus status = readStatus(contextWrapper);
        return status == LoadStatus.SAVING || status == LoadStatus.EXPANDING;
    }

	/**
     * Reads and writes playlist files.
     */
	private volatile PlaylistFileStore fileStore;
	/**
     * Expands playlists with tracks from resource arrays.
     */
	private volatile PlaylistExpander expander;

	/**
     * Status of the <tt>Audio43327PlaylistManager</tt> object and services
     * provided by the class.
     */
	private volatile LoadStatus status = LoadStatus.UNKNOWN;

	/**
     * Records whether the current task or all pending
     * or future tasks have been cancelled.
     */
	private volatile boolean cancelled;

	public Audio43327_PlaylistManager() {
		super("Audio43327_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is left alone so the file is not abandoned part-way through writing.
		// Pending or running loads are marked cancelled.
		if (status != LoadStatus.SAVING &&
				fileStore != null &&
				(fileStore.state == TaskState.PENDING
				|| fileStore.state == TaskState.RUNNING))
			fileStore.state = TaskState.CANCELLED;

		if (expander != null && (expander.isPending()
					|| expander.isRunning()))
				expander.cancel();
		super.onDestroy();
	}

	/**
     * Sends an error broadcast with the current status, file name and playlist ID, if any.
     *
     * @param filename The requested filename, if any. Default is <tt>null</tt>.
     * @param playlistId ID of the playlist concerned, if any. Default is <tt>null</tt>.
     * @see #BROADCAST_ERROR
     */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.STATUS"
				, status.name());
		// The file name and playlist ID extras are left out when null, so receivers must check
		// whether they are present.
		if (filename != null)
			intent.putExtra("com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.FILENAME"
					, filename);
		if (playlistId != null)
			intent.putExtra("com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.PLAYLIST_ID"
					, playlistId);
		sendBroadcast(intent);
	}

	/**
     * Sets the <tt>status</tt> field and persists it in shared preferences.
     *
     * @param status The new <tt>LoadStatus</tt>.
     * @see com.valmetec.bhajans.wallpaper.app.LoadStatus
     */
	private void updateStatus(LoadStatus status) {
		this.status = status;
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor ed = pref.edit();
			if (ed != null) {
				ed.putString("STATUS", status.name());
				// commit writes synchronously, so a readStatus call made right after this sees the
				// new value.
				ed.commit();
			}
		}
	}

	/**
     * Loads a playlist from file.
     *
     * @param filename A string containing the playlist's parent filename, if any.
     *
     * @param maxAge Number of milliseconds that the playlist retrieval date-time cannot
     *               exceed the current date-time. Not checked if not positive.
     * @return The loaded playlist, if successful.
     * @see #savePlaylist(com.valmetec.bhajans.wallpaper.app.Playlist, String)
     */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		fileStore = new PlaylistFileStore();
		if (fileStore != null) {
			try {
			// The time is taken before the read, so time spent reading does not count toward the
			// age.
			long now = System.currentTimeMillis();
			fileStore.read(this, filename);
			// A cancelled read returns null without updating the status here; the caller reports
			// the cancel. A read that leaves the store in ERROR gives ERROR_LOADING.
			boolean usable = !fileStore.isCancelled();
			if (usable)
				usable = !(fileStore.state == TaskState.ERROR);
			if (usable) {
				long age = now - fileStore.timestamp;
				// An age check of 0 or less disables the check. Example: with the one-day default
				// of 86,400,000 ms, a file stamped 2 hours ago has age 7,200,000 and is FRESH. A
				// timestamp in the future gives a negative age and counts as STALE.
				if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
					result = new Playlist(fileStore, this, (byte) 0);
					updateStatus(LoadStatus.FRESH);
				}
				else {
					updateStatus(LoadStatus.STALE);
				}
			}
			else if (fileStore.state == TaskState.ERROR)
				updateStatus(LoadStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException fnf) {
				updateStatus(LoadStatus.NOT_FOUND);
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				updateStatus(LoadStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
     * Saves a playlist to file.
     *
     * @param playlist The playlist to be saved.
     * @param filename The target file name.
     * @see #loadPlaylist(String, long)
     * @see #broadcastError(String, String)
     * @see #updateStatus(com.valmetec.bhajans.wallpaper.app.LoadStatus)
     */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty file name skips straight to ERROR_SAVING and an error
		// broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(LoadStatus.SAVING);
			fileStore = new PlaylistFileStore(playlist);
			try {
				if (fileStore != null) {
					fileStore.state = TaskState.RUNNING;
					DataOutputStream dos = null;
					try {
						// MODE_PRIVATE replaces any existing file with this name.
						dos = new DataOutputStream(new BufferedOutputStream(
								openFileOutput(filename, MODE_PRIVATE)));
						fileStore.write(dos);
						dos.flush();
						fileStore.state = TaskState.DONE;
					} catch (IOException ioe) {
						fileStore.state = TaskState.ERROR;
						// The exception is rethrown after the stream is closed in the finally
						// block. It is then caught below, which leads to ERROR_SAVING.
						throw ioe;
					} finally {
						if (dos != null) {
							dos.close();
						}
					}
					// This is reached only when the write, flush and close all succeed.
					updateStatus(LoadStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
					return;
				}
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		updateStatus(LoadStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(LoadStatus.LOADING);
				final String filename = intent.getStringExtra(
                        "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.FILENAME");
				// If the extra is absent, the limit is one day. Passing 0 or a negative value
				// accepts a playlist of any age.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_IN_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					Playlist pl = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a cancel that arrives during a
					// load reports CANCELLED_LOADING even if the playlist was read.
					if (cancelled
							|| (fileStore != null && fileStore.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						updateStatus(LoadStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (pl != null) {
						if (pl != null) {
							Intent result = new Intent();
							result.setAction(BROADCAST_PLAYLIST_LOADED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced only on success. A failed load
							// keeps the previous one.
							setCurrentPlaylist(pl);
							result.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(result);
						}
					}
					else { // pl == null
						// The broadcast carries the status left by loadPlaylist, such as
						// NOT_FOUND, STALE or ERROR_LOADING.
						Intent result = new Intent();
						result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						result.addCategory(Intent.CATEGORY_DEFAULT);
						result.putExtra(
								"com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.STATUS",
								status.name());
						result.putExtra(
								"com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.FILENAME",
								filename);
						sendBroadcast(result);
					}
				}
				else { // no file name given
					updateStatus(LoadStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(LoadStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.getId();
					// All four resource IDs must be supplied. getStringArray throws
					// Resources.NotFoundException for an ID of 0.
					int filesResId = intent.getIntExtra(
                            "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(
                            "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra(
                            "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra(
                            "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra(
                            "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.FILENAME");
					// An empty file name disables saving. A null one passes this test and is then
					// rejected by savePlaylist, which reports ERROR_SAVING.
					boolean saveWhenExpanded = !"".equals(filename) && intent.getBooleanExtra(
							"com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expanded = null;
					Resources resources = null;
					if (cancelled) {
						updateStatus(LoadStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					}
					else if (playlist != null && (resources = getResources()) != null) {
						// Each expansion replaces the previous expander, so a cancel only reaches
						// the latest one.
						expander = new PlaylistExpander(playlist.getId(), playlist.getName());
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							expanded = expander
									.withTracks(playlist.getTracks())
									.withIndex(playlist.getCurrentTrackIndex())
									.withTimestamp(playlist.getTimestamp())
									.withFlags(playlist.getFlags())
									.withResources(files, titles, descriptions, trackTypes)
									.build();
						}
					}

					// This is checked after build, so a cancel arriving during the build overrides
					// the result. A cancel already reported above is not reported again.
					if (status != LoadStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
						updateStatus(LoadStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expanded != null) {
						updateStatus(LoadStatus.EXPANDED);
						if (expanded != null) {
							Intent result = new Intent();
							result.setAction(BROADCAST_PLAYLIST_EXPANDED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes current before saving, so a later SAVE
							// writes the expanded version.
							setCurrentPlaylist(expanded);
							result.putExtra(EXTRA_PLAYLIST_ID,
									expanded.getId());
							sendBroadcast(result);
						}
						// Saving follows the EXPANDED broadcast, then moves the status on to SAVED
						// or ERROR_SAVING.
						if (saveWhenExpanded) {
							savePlaylist(expanded, filename);
						}
					}
					else if (status != LoadStatus.CANCELLED_EXPANDING) {
						updateStatus(LoadStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else { // playlist == null;
					updateStatus(LoadStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				updateStatus(LoadStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra(
                        "com.valmetec.bhajans.wallpaper.app.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread while onHandleIntent works through its queue on
		// the worker thread. Handling cancel here lets it reach the running task at once instead
		// of waiting behind it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// Nothing resets this flag, so once set it stays true for this service instance. Later
			// LOAD and EXPAND intents on the same instance report themselves cancelled.
			cancelled = true;
			if (fileStore != null)
				fileStore.state = TaskState.CANCELLED;
			if (expander != null)
				expander.cancel();
			// Destroying an IntentService quits its looper, so intents still queued behind the
			// current one are dropped. The running task finishes or notices the cancel flags.
			stopSelf();
		}
		// The CANCEL intent is still queued by the superclass and reaches onHandleIntent, where it
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
