package com.valmetec.bhajans.wallpaper.app;

/**
 * Default implementation of the {@link ScaleListener} interface which accepts all
 * events.
 */
public class DefaultScaleListener implements ScaleListener {

    /**
     * Accepts every {@link TwoFingerGestureDetector} scale event.
     */
    @Override
    public boolean onScale(TwoFingerGestureDetector detector) {
        // Always returns true, so every scale event is accepted.
        return true;
    }
}
