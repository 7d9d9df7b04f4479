package com.valmetec.bhajans.wallpaper.app;

/**
 * Interface for progress listeners.
 *
 */
public interface ProgressListener {

    /**
     * Checks if the operation reporting progress has been cancelled.
     *
     * @param bytesTransferred progress total
     * @return true if the operation has been cancelled
     */
    boolean checkProgress(long bytesTransferred);

    /**
     * Adds some number of bytes to a running progress total.
     *
     * @param bytesTransferred to add to the total
     */
    void addBytes(long bytesTransferred);
}
