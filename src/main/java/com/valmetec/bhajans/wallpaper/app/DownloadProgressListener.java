/*
 * Passes the progress of one download, identified by its URI, to a FileDownloader together with a
 * running byte total built up through addBytes.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * Download progress listener implementation.
 *
 */
final class DownloadProgressListener implements ProgressListener {
    // Once set, progress is no longer reported to the downloader.
    boolean cancelled;
    final FileDownloader downloader;
    private String fromUri;
    private long bytesReceived;

    DownloadProgressListener(FileDownloader downloader,
                             String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    @Override
    public final boolean checkProgress(long progress) {
        if (!cancelled) {
            // Progress stops being reported once cancelled is set; the returned flag tells the
            // transfer to stop.
            downloader.reportProgress(fromUri, progress, bytesReceived);
        }

        return cancelled;
    }

    @Override
    public final void addBytes(long bytes) {
        bytesReceived += bytes;
    }
}
