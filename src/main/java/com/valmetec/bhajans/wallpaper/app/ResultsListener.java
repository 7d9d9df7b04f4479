/*
 * Callback that receives two untyped result lists, native and cached, in one call.
 */
package com.valmetec.bhajans.wallpaper.app;

import java.util.List;

public interface ResultsListener {
	public void onResults(List nativeResults, List cachedResults);
}
