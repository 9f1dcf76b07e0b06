/*
 * Gets progress per URL: during a download the file is the partial file and the value is below
 * 100, and at 100 it is the finished file.
 */
package com.drabedex.android.songgroup1.videocache;

import java.io.File;

/**
 * Told by CacheProxy, on the main thread, how much of a URL is cached.
 */
public interface CacheListener {

	void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
