/*
 * Declares no members of its own and only extends Listener.
 */
package com.valmetec.bhajans.wallpaper.app;

public interface ExtendedListener extends Listener {
	
}
