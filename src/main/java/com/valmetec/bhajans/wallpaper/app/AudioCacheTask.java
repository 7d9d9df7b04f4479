package com.valmetec.bhajans.wallpaper.app;

/**
 * A task working on the audio cache. Audio43327 keeps a field of this type, which nothing sets
 * yet.
 */
abstract class AudioCacheTask {
}
