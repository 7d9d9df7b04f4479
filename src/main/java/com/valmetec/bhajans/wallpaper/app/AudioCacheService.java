/*
 * Keeps the app's audio cache map in a service and relays its state to the rest of the app. The
 * service starts AudioCacheSaver, AudioCacheLoader and FileDownloader with intents and learns
 * their outcome through three receivers registered in onCreate. Each outcome updates shared state
 * and goes back out as an AudioCache.broadcast.* action. The shared state is cacheFile,
 * pendingLoad and the saving and loading flags and file names. A load of a different file runs
 * only after the current cache has been saved, and the saver receiver starts that pending load
 * whatever the save's outcome. The AudioCache methods forward to the held map and return neutral
 * values once it is null.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {

	private final Handler handler = new Handler();
	/**
	 * Each receiver stays null until onCreate registers it, and onDestroy sets it back to null
	 * after unregistering, so a second onCreate does not register the same receiver twice.
	 */
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	// file the current cache belongs to
	String cacheFile = "";
	// file to load once the running save has finished
	String pendingLoad = "";
	/**
	 * This map is replaced whole when a load completes and set to null in onDestroy, which is why
	 * every forwarding method below checks it for null.
	 */
	AudioCache cache = new AudioCacheMap();
	boolean saving;
	/**
	 * Names the file whose save is in flight, or is empty when none is. startSave uses it to drop
	 * repeat requests, and the saver receiver uses it to ignore events about other files.
	 */
	String savingFile;
	boolean loading;
	/**
	 * Plays the same role for loads that savingFile plays for saves, checked by startLoad and by
	 * the loader receiver.
	 */
	String loadingFile;
	CacheListener listener;

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder wrapping this service is returned on every bind.
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// The field initialiser already creates a map, so this replaces it only if it was cleared
		// or still holds the shared EMPTY instance.
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache=new AudioCacheMap();
		
		// The listener must be attached before any download events arrive, so the map's changes
		// reach the service.
		cache.setListener(new ServiceCacheListener(this));

		// Each filter lists every action its receiver checks in onReceive, so adding an action
		// there also needs an addAction here.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.valmetec.bhajans.wallpaper.app.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.valmetec.bhajans.wallpaper.app.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.valmetec.bhajans.wallpaper.app.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.valmetec.bhajans.wallpaper.app.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, filter);
		}

		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.valmetec.bhajans.wallpaper.app.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.valmetec.bhajans.wallpaper.app.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.valmetec.bhajans.wallpaper.app.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// The flags reset only when the receiver is newly registered, so an in-flight save
				// from before a re-create is forgotten together with its receiver.
				saving = false;
				savingFile = "";
			}
		}

		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.valmetec.bhajans.wallpaper.app.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.valmetec.bhajans.wallpaper.app.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.valmetec.bhajans.wallpaper.app.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}

	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From Android 13 (TIRAMISU) the three-argument overload takes an export flag.
		// RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching these receivers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}

		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// The saving fields are cleared just above, so the duplicate check in startSave lets this
		// final save of the current cache file through; an empty cacheFile means nothing was
		// loaded and nothing is saved.
		startSave(cacheFile);
		if (cache!=null)
		 cache.setListener(null);
		// The cache is set to null only after startSave has put the map into the save intent.
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {

		// The action is read without a null check, so every start intent is expected to carry one.
		String action = intent.getAction();

		if (action.equals("com.valmetec.bhajans.wallpaper.app.AudioCache.action.START")) {
			// nothing to do
		}
		else if (action.equals("com.valmetec.bhajans.wallpaper.app.AudioCache.action.SAVE_CACHE")) {
			String filename = intent
					.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FILENAME");
			// SAVE_CACHE and LOAD_CACHE both fall back to the same default file name when FILENAME
			// is missing or empty, so the two actions use the same file by default.
			if (filename == null || filename.length() == 0)
				filename = "com.valmetec.bhajans.wallpaper.app_cache.dat";

			startSave(filename);
		} else if (action.equals("com.valmetec.bhajans.wallpaper.app.AudioCache.action.LOAD_CACHE")) {
			String filename = intent
					.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FILENAME");
			if (filename == null || filename.length() == 0)
				filename = "com.valmetec.bhajans.wallpaper.app_cache.dat";

			startLoad(filename);
		} else if (action.equals("com.valmetec.bhajans.wallpaper.app.AudioCache.action.SET_ITEM")) {
			// not handled
		} else if (action.equals("com.valmetec.bhajans.wallpaper.app.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent
					.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra(
					"com.valmetec.bhajans.wallpaper.app.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.valmetec.bhajans.wallpaper.app.extra.AUTOPLAY",
					false);
			download(fromUri, overwrite, autoplay);
		} else if (action.equals("com.valmetec.bhajans.wallpaper.app.AudioCache.action.DELETE")) {
			String fromUri = intent
					.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI");
			deleteCache(fromUri);
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service
		// unless new start intents are pending.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again after all have
		// unbound.
		return true;
	}

	private void startSave(String filename) {
		if (filename != null && filename.length()>0 && cache != null) {
			// A request for the file that is already being saved is dropped. A request for a
			// different file overwrites savingFile, so events from the earlier save are ignored
			// from then on.
			if (!filename.equals(savingFile)) {
				Intent saveIntent = new Intent(this,AudioCacheSaver.class);
				// The map is passed as a Parcelable extra, so the saver works on a parcelled
				// snapshot taken at this moment; later changes are not included in this save.
				saveIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.AUDIO_CACHE", (AudioCacheMap) cache);
				saveIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FILENAME", filename);
				saving = true;
				savingFile = filename;
				startService(saveIntent);
			}
		}		
	}

	final void startLoad(String filename) {
		if (filename != null && filename.length()>0 && cache != null) {
			// Same duplicate guard as startSave, keyed on loadingFile.
			if (!filename.equals(loadingFile)) {
				Intent loadIntent = new Intent(this,AudioCacheLoader.class);
				loadIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FILENAME", filename);
				loading = true;
				loadingFile = filename;
				startService(loadIntent);
				// Starting the queued file here clears pendingLoad, so the saver receiver does not
				// start it a second time.
				if (filename.equals(pendingLoad))
					pendingLoad = "";
			}
		}		
	}

	/**
	 * Turns FileDownloader broadcasts into cache status changes and AudioCache broadcasts. Events
	 * for URIs the map does not contain are ignored.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("com.valmetec.bhajans.wallpaper.app.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

				String fromUri = intent
						.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					// Only URIs already in the map are updated, so a download started before a
					// load replaced the map is ignored once the new map lacks it.
					if (service.cache.contains(fromUri)) {
						String filename = intent
								.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.TO_PATH");
						
						service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
						
						service.broadcastDownloading(fromUri, filename);
					}
				}
			}

			if ("com.valmetec.bhajans.wallpaper.app.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

				String fromUri = intent
						.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (service.cache.contains(fromUri)) {
						String filename = intent
								.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.TO_PATH");
						
						// completed is set before the status becomes DOWNLOADED, so listeners
						// reacting to the status change see the item already marked complete.
						service.cache.setCompleted(fromUri, true);
						service.cache.setStatus(fromUri, CacheState.DOWNLOADED);

						boolean autoplay = intent.getBooleanExtra("com.valmetec.bhajans.wallpaper.app.extra.AUTOPLAY",false);
						service.broadcastDownloaded(fromUri, filename, autoplay);
					}
				}
			} else if ("com.valmetec.bhajans.wallpaper.app.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent
						.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (service.cache.contains(fromUri)) {
						// Cancellation only changes the status and sends no AudioCache broadcast
						// of its own.
						service.cache.setStatus(fromUri, CacheState.CANCELLED);
					}
				}
			} else if ("com.valmetec.bhajans.wallpaper.app.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent
						.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (service.cache.contains(fromUri)) {
						service.cache.setStatus(fromUri, CacheState.ERROR);
						String message = intent
								.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.ERROR_MESSAGE");
						// A non-empty message goes out as ERROR_MESSAGE with the target path as FILE.
						// Otherwise the generic error with an empty FILE is sent.
						if (message!=null && message.length()>0)
							service.broadcastErrorMessage(intent
									.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.TO_PATH"), message);
						else
							service.broadcastError();
					}
				}
			}
		}
	}

	/**
	 * Handles AudioCacheSaver outcomes. Saved, cancelled and error all clear the saving state and
	 * then start any pending load, so a queued load goes ahead even when the save failed.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("com.valmetec.bhajans.wallpaper.app.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename = intent.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FILENAME");
				// The match against savingFile drops events from a save that a newer startSave has
				// replaced. For example, if savingFile is "b.dat", a SAVED event for "a.dat"
				// changes nothing.
				if (filename!=null && filename.equals(service.savingFile)) {
					service.broadcastSaved(filename);
					service.saving = false;
					service.savingFile = "";
					// This is the second half of queueLoad: with cacheFile "a.dat" and pendingLoad
					// "b.dat", the SAVED event for "a.dat" starts the load of "b.dat" here.
					if (service.pendingLoad!=null && service.pendingLoad.length()>0) {
						service.startLoad(service.pendingLoad);
						service.pendingLoad="";
					}
				}
			} else if ("com.valmetec.bhajans.wallpaper.app.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FILENAME");
				if (filename!=null && filename.equals(service.savingFile)) {
					service.broadcastCancelled(filename);
					service.saving=false;
					service.savingFile="";
					if (service.pendingLoad!=null && service.pendingLoad.length()>0) {
						service.startLoad(service.pendingLoad);
						service.pendingLoad="";
					}
				}
			} else if ("com.valmetec.bhajans.wallpaper.app.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FILENAME");
				if (filename!=null && filename.equals(service.savingFile)) {
					service.broadcastError();
					service.saving=false;
					service.savingFile="";
					if (service.pendingLoad!=null && service.pendingLoad.length()>0) {
						service.startLoad(service.pendingLoad);
						service.pendingLoad="";
					}
				}
			}
		}
	}

	/**
	 * Handles AudioCacheLoader outcomes. Only LOADED changes cacheFile and the map; cancel and
	 * error only clear the loading state and broadcast.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("com.valmetec.bhajans.wallpaper.app.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FILENAME");
				if (filename!=null && filename.equals(service.loadingFile)) {
					service.cacheFile = filename;
					// The loaded map replaces the service's map as a whole, and later forwarding
					// calls and downloader events use this new map.
					service.cache = (AudioCacheMap) intent.getParcelableExtra("com.valmetec.bhajans.wallpaper.app.extra.AUDIO_CACHE");
					if (filename.equals(service.pendingLoad))
						service.pendingLoad="";
					// The new map gets a listener of its own here, because the listener that
					// onCreate attached stays on the replaced map.
					service.cache.setListener(new MapLoadListener(this));					
					service.broadcastLoaded(filename);
					service.loading=false;
					service.loadingFile="";
				}
			} else if ("com.valmetec.bhajans.wallpaper.app.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FILENAME");
				// After a cancelled or failed load, cacheFile and the map keep their earlier
				// values, and nothing retries the load.
				if (filename!=null && filename.equals(service.loadingFile)) {
					service.broadcastCancelled(filename);
					service.loading=false;
					service.loadingFile="";

				}
			} else if ("com.valmetec.bhajans.wallpaper.app.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.valmetec.bhajans.wallpaper.app.extra.FILENAME");
				if (filename!=null && filename.equals(service.loadingFile)) {
					service.broadcastError();
					service.loading=false;
					service.loadingFile="";
				}
			}
		}
	}

	@Override
	public final void setListener(CacheListener listener) {
		this.listener=listener;
	}

	final void broadcastErrorMessage(String filename, String errorMessage) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.valmetec.bhajans.wallpaper.app.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.ERROR_MESSAGE", errorMessage);
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FILE", filename);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastFileError(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.valmetec.bhajans.wallpaper.app.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FILE", filename);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastError() {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.valmetec.bhajans.wallpaper.app.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FILE", "");
		sendBroadcast(broadcastIntent);
	}

	final void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.valmetec.bhajans.wallpaper.app.AudioCache.broadcast.SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastCancelled(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.valmetec.bhajans.wallpaper.app.AudioCache.broadcast.CANCELLED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastLoaded(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.valmetec.bhajans.wallpaper.app.AudioCache.broadcast.LOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastDownloading(String fromUri, String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.valmetec.bhajans.wallpaper.app.AudioCache.broadcast.DOWNLOADING");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI", fromUri);
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.TO_PATH", filename);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastDownloaded(String fromUri, String filename, boolean autoplay) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.valmetec.bhajans.wallpaper.app.AudioCache.broadcast.DOWNLOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI", fromUri);
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.TO_PATH", filename);
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.AUTOPLAY", autoplay);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastDeleted(String fromUri, String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.valmetec.bhajans.wallpaper.app.AudioCache.broadcast.DELETED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI", fromUri);
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.TO_PATH", filename);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastStatusChange(String filename, CacheState status) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.valmetec.bhajans.wallpaper.app.AudioCache.broadcast.STATUS_CHANGE");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		// The status is sent as the enum constant's name string, not as the enum itself.
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.STATUS",status.name());
		broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FILE", filename);
		sendBroadcast(broadcastIntent);
	}

	@Override
	public final boolean contains(String key) {
		// The forwarding methods below return false, an empty string, CacheState.NONE or
		// CacheItem.empty() while the map is null, which is the case after onDestroy.
		return cache!=null?cache.contains(key):false;
	}

	@Override
	public final CacheItem getItem(String key) {
		return cache!=null?cache.getItem(key):CacheItem.empty();
	}

	@Override
	public final String getCacheDirPath() {
		return cache!=null?cache.getCacheDirPath():"";
	}

	@Override
	public final boolean isCached(String key) {
		return cache!=null?cache.isCached(key):false;
	}

	@Override
	public final void setCompleted(String key, boolean completed) {
		if (cache!=null) cache.setCompleted(key, completed);
	}

	@Override
	public final void setProgress(String key, int progress) {
		if (cache!=null) cache.setProgress(key,progress);
	}

	@Override
	public final void setStatus(String key, CacheState status) {
		if (cache!=null) cache.setStatus(key,status);
	}

	@Override
	public final void setProgressAndStatus(String key, int progress, CacheState status) {
		if (cache!=null) cache.setProgressAndStatus(key,progress,status);
	}

	@Override
	public final void setPath(String key, String path) {
		if (cache!=null) cache.setPath(key, path);
	}

	@Override
	public final CacheState getStatus(String key) {
		return cache!=null?cache.getStatus(key):CacheState.NONE;				
	}

	@Override
	public final String getPath(String key) {
		return cache!=null?cache.getPath(key):"";
	}

	@Override
	public final String getTempPath(String key) {
		return cache!=null?cache.getTempPath(key):"";
	}

	@Override
	public final String getFileName(String key) {
		return cache!=null?cache.getFileName(key):"";
	}

	/**
	 * Loads a cache file, first saving the current one when it differs. With no current file the
	 * load starts at once, and asking for the current file only clears pendingLoad.
	 */
	public final void queueLoad(String filename) {
		if (filename!= null && filename.length()>0) {
			if (cacheFile == null || cacheFile.length()==0) {
				startLoad(filename);
			} else if (!filename.equals(cacheFile)) {
				// save the current cache first, the load follows once it is saved
				pendingLoad=filename;
				// If a save of cacheFile is already running, startSave drops this call, but the
				// running save's completion still starts pendingLoad.
				startSave(cacheFile);
			}
			else
				pendingLoad="";
		}
	}

	public final void cancelDownload(String fromUri) {
		if (cache!=null && fromUri!= null && fromUri.length()>0) {
			CacheState status = cache.getStatus(fromUri); 
			// Only a URI whose status is DOWNLOADING leads to a cancel request; QUEUED and every
			// other state are left alone.
			if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING) {
				Intent intent = new Intent("com.valmetec.bhajans.wallpaper.app.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
				intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI",fromUri);
				startService(intent);
			}
		}
	}

	/**
	 * Returns true when storage is ready and the URI is cached, even if the file is then found
	 * missing or its path is empty. The result says the entry was released, not that the file was
	 * deleted.
	 */
	public final boolean deleteCache(final String fromUri) {
		boolean released = false;
		if (cache!=null && fromUri!= null && fromUri.length()>0) {
			if (FileUtils.isExternalStorageReady() && cache.isCached(fromUri)) {
				released=true;
				String filename = cache.getPath(fromUri);
				if (filename!=null && filename.length()>0) {
					if (new File(filename).exists()) {
						// Deletion runs asynchronously in FileDeleteTask, and FileDeleteCallback
						// gets the URI and path so it can update the cache when the task ends.
						new FileDeleteTask(new FileDeleteCallback(this,fromUri,filename)).execute(filename);
					} else { 
						// When the file is already gone, the entry is reset at once: it is marked
						// not completed and READY, with no task and no DELETED broadcast from
						// here.
						cache.setCompleted(fromUri, false);
						cache.setStatus(fromUri,CacheState.READY);
					}
				}
			}
		}
		return released;
	}

	public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
		if (cache!=null && fromUri!= null && fromUri.length()>0) {
			// A download starts if overwrite is requested, if the URI is not cached, or if the
			// cached path no longer exists on disk. For example, overwrite false with a cached URI
			// whose file was removed still downloads.
			if (overwrite || !cache.isCached(fromUri) || !(new File(cache.getPath(fromUri)).exists())) {
				// With storage not ready, nothing is queued and the method ends up returning
				// false.
				if (FileUtils.isExternalStorageReady()) {
					cache.setStatus(fromUri,CacheState.QUEUED);
					new File(cache.getCacheDirPath()).mkdirs();
					// The item's path becomes its temp path before FileDownloader starts, so
					// TO_PATH below is read back as that temp path.
					cache.setPath(fromUri,cache.getTempPath(fromUri));
					Intent intent = new Intent(this,FileDownloader.class);
					intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI",fromUri);
					intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.TO_PATH",cache.getPath(fromUri));
					intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.ACCEPT_HEADER", "audio/*");
					intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.AUTOPLAY", autoplay);
					// OVERWRITE is always sent to the downloader as false, whatever overwrite was
					// passed in, which only decides whether a download starts at all.
					intent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.OVERWRITE", false);
					final ArrayList<String> errorMimes = new ArrayList<String>();
					// FileDownloader is given text/html as an unacceptable type, which keeps an
					// HTML page served in place of audio out of the cache.
					errorMimes.add("text/html");
					intent.putStringArrayListExtra("com.valmetec.bhajans.wallpaper.app.extra.UNACCEPTABLE_MIME_TYPES", errorMimes);
					startService(intent);
					return true;
				}
			} else if (!overwrite) {
				String filename = cache.getPath(fromUri);
				cache.setStatus(fromUri,CacheState.READY);
				Intent broadcastIntent = new Intent();
				broadcastIntent
						.setAction("com.valmetec.bhajans.wallpaper.app.AudioCache.broadcast.ALREADY_IN_CACHE");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
				broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.FROM_URI", fromUri);
				broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.TO_PATH", filename);
				broadcastIntent.putExtra("com.valmetec.bhajans.wallpaper.app.extra.AUTOPLAY", autoplay);
				sendBroadcast(broadcastIntent);
				return true;
			}
			
		}
		// false means the map is null, the URI is null or empty, or storage was not ready for a
		// needed download.
		return false;
	}

}
