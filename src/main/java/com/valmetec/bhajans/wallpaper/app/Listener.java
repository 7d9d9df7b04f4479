package com.valmetec.bhajans.wallpaper.app;

/**
 * Marker type for listeners; ExtendedListener builds on it.
 */
public interface Listener {

}
