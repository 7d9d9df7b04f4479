/*
 * Wraps a PlaybackController in a final, package-visible field for sharing.
 */
package com.valmetec.bhajans.wallpaper.app;

public final class ControllerHolder {
	final PlaybackController controller;
	
	public ControllerHolder(PlaybackController controller) {
		this.controller = controller;
	}
}
