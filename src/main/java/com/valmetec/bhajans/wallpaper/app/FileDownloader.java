/*
 * A request intent carries FROM_URI and TO_PATH, plus optional ACCEPT_HEADER,
 * UNACCEPTABLE_MIME_TYPES and AUTOPLAY extras, all keyed by the EXTRA prefix. onHandleIntent opens
 * the connection, checks the status and content type, and copies the body in 8192-byte chunks,
 * passing each one to a DownloadProgressListener. The result of the listener's checkProgress is
 * read as whether a CANCEL has arrived. The running URI and listener are shared with
 * onStartCommand on the main thread; the length and percentage are used only on the worker.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a URL (FROM_URI) to a file (TO_PATH), one request at a time on the service's worker
 * thread. It broadcasts DOWNLOADING when the transfer starts and as it goes, then DOWNLOADED,
 * CANCELLED, or ERROR for an error status, an unacceptable mime type or a failed transfer. The
 * bytes go to TO_PATH.part first, which replaces TO_PATH only once complete, so a cancelled or
 * failed download leaves the old file as it was. A CANCEL intent stops the running download of its
 * FROM_URI.
 */
public class FileDownloader extends IntentService {

	static final String ACTION_CANCEL = "com.valmetec.bhajans.wallpaper.app.FileDownloader.action.CANCEL";
	private static final String BROADCAST = "com.valmetec.bhajans.wallpaper.app.FileDownloader.broadcast.";
	private static final String EXTRA = "com.valmetec.bhajans.wallpaper.app.extra.";

	// The running download and its listener, so a CANCEL arriving on the main thread can stop it.
	private volatile String currentUri;
	/**
	 * volatile because onStartCommand reads these on the main thread while the worker sets and
	 * clears them.
	 */
	private volatile DownloadProgressListener currentListener;
	private String currentPath;
	private long contentLength;
	/**
	 * The last percentage broadcast. Resetting it to Integer.MIN_VALUE for each download makes the
	 * first report always go out.
	 */
	private int reportedPercent;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * A CANCEL is acted on here, at once, because the worker is busy with the very download it
	 * stops. It is still queued for the worker, which ignores it, so the service stops as usual.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
			DownloadProgressListener listener = currentListener;
			// Comparing the URI keeps a CANCEL meant for another download from stopping the
			// running one. With nothing running it does nothing.
			if (listener != null && fromUri != null && fromUri.equals(currentUri))
				listener.cancelled = true;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The queued CANCEL reaches the worker too and is dropped here, as is any intent that
		// lacks either path.
		if (intent == null || ACTION_CANCEL.equals(intent.getAction()))
			return;
		String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
		String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
		if (fromUri == null || toPath == null)
			return;
		String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
		ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
		boolean autoplay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);

		DownloadProgressListener listener = new DownloadProgressListener(this, fromUri);
		// The per-download state is reset before the listener becomes visible to onStartCommand.
		currentPath = toPath;
		contentLength = -1;
		reportedPercent = Integer.MIN_VALUE;
		currentUri = fromUri;
		currentListener = listener;
		File target = new File(toPath);
		File part = new File(toPath + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			if (accept != null)
				connection.setRequestProperty("Accept", accept);
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				broadcastError(fromUri, toPath, getString(R.string.cache_error_status, status));
				// Returning inside try still runs the finally, which clears the running download
				// and disconnects. No .part file exists yet at this point.
				return;
			}
			// The mime type is compared without its parameters (such as charset).
			String type = connection.getContentType();
			if (type != null && unacceptable != null) {
				// "Audio/MPEG; charset=x" becomes "audio/mpeg", so the list must hold lower-case
				// types without parameters for a match.
				type = type.split(";")[0].trim().toLowerCase();
				if (unacceptable.contains(type)) {
					broadcastError(fromUri, toPath, getString(R.string.cache_error_mime_type, type));
					return;
				}
			}
			// getContentLength gives -1 when the length is unknown, which turns percentages off in
			// reportProgress.
			contentLength = connection.getContentLength();

			// This is called before the body is opened, so a CANCEL that has already arrived skips
			// the copy loop.
			boolean cancelled = listener.checkProgress(0);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				long total = 0;
				int len;
				// Cancellation is checked after each chunk, so a CANCEL stops the download within
				// one more read of up to 8192 bytes.
				while (!cancelled && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					listener.addBytes(len);
					total += len;
					cancelled = listener.checkProgress(total);
				}
			} finally {
				out.close();
				in.close();
			}

			if (cancelled) {
				part.delete();
				broadcast("CANCELLED", fromUri, toPath);
			} else if (part.renameTo(target)) {
				Intent done = broadcastIntent("DOWNLOADED", fromUri, toPath);
				done.putExtra(EXTRA + "AUTOPLAY", autoplay);
				sendBroadcast(done);
			} else {
				part.delete();
				broadcastError(fromUri, toPath, getString(R.string.cache_error_io, toPath));
			}
		} catch (IOException e) {
			part.delete();
			// String.valueOf turns a null exception message into "null" instead of failing.
			broadcastError(fromUri, toPath, getString(R.string.cache_error_io, String.valueOf(e.getMessage())));
		} finally {
			// Clearing these means a CANCEL that arrives after the download has ended finds no
			// listener.
			currentListener = null;
			currentUri = null;
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Called through DownloadProgressListener with the bytes received so far. DOWNLOADING goes out
	 * at the start and then each time the percentage done changes; with no known length, only at
	 * the start.
	 */
	final void reportProgress(String fromUri, long progress, long bytesReceived) {
		// Example: 250000 of 1000000 bytes gives 25. progress * 100 is computed as a long, so
		// large files do not overflow. Without a length, percent stays -1 and matches after the
		// first report.
		int percent = contentLength > 0 ? (int) (progress * 100 / contentLength) : -1;
		if (percent != reportedPercent) {
			reportedPercent = percent;
			Intent intent = broadcastIntent("DOWNLOADING", fromUri, currentPath);
			intent.putExtra(EXTRA + "PROGRESS", percent);
			intent.putExtra(EXTRA + "BYTES_RECEIVED", bytesReceived);
			sendBroadcast(intent);
		}
	}

	private Intent broadcastIntent(String what, String fromUri, String toPath) {
		// The action is BROADCAST plus the event name, as in "...broadcast.DOWNLOADED".
		Intent intent = new Intent(BROADCAST + what);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA + "FROM_URI", fromUri);
		intent.putExtra(EXTRA + "TO_PATH", toPath);
		return intent;
	}

	private void broadcast(String what, String fromUri, String toPath) {
		sendBroadcast(broadcastIntent(what, fromUri, toPath));
	}

	private void broadcastError(String fromUri, String toPath, String message) {
		Intent intent = broadcastIntent("ERROR", fromUri, toPath);
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}
}
