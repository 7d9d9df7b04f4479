/*
 * Direction of a slide: toward the previous or the next item.
 */
package com.valmetec.bhajans.wallpaper.app;

enum SlideDirection {
		TO_PREVIOUS,
		TO_NEXT
}
