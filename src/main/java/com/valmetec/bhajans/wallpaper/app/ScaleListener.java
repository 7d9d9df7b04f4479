package com.valmetec.bhajans.wallpaper.app;

/**
 * Interface for getting callbacks from the TwoFingerGestureDetector.
 */
public interface ScaleListener {

    /**
     * Called by the TwoFingerGestureDetector whenever a multi-touch scale gesture has been detected.
     *
     * @param detector Instance that detected this event
     */
    boolean onScale(TwoFingerGestureDetector detector);
}
