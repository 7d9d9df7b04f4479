package com.valmetec.bhajans.wallpaper.app;

/**
 * Settings handed to an AdDisplay when it loads. Ads are not part of this build, so it carries
 * nothing.
 */
public final class AdConfig {

}
