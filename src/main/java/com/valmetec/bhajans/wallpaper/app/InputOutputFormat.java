/*
 * AUTOMATIC is the only constant, so the format never needs choosing.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * How a playlist source is read. AUTOMATIC tells each track's kind from its file name.
 */
enum InputOutputFormat {

	AUTOMATIC
}
