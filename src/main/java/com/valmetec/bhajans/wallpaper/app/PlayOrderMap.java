/*
 * Builds a lookup from PlayOrder ordinals to case numbers 1 to 3 once, when the class loads; any
 * constant left unmapped stays 0.
 */
package com.valmetec.bhajans.wallpaper.app;

final class PlayOrderMap {
	
	// maps PlayOrder constants to switch case indices
	static final int[] CASE_INDEX = new int[PlayOrder.values().length];

	static {
		// Each assignment has its own try, so a missing constant skips only its own entry.
		try {
			CASE_INDEX[PlayOrder.RANDOM.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			CASE_INDEX[PlayOrder.SEQUENTIAL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			CASE_INDEX[PlayOrder.SHUFFLE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}

}
