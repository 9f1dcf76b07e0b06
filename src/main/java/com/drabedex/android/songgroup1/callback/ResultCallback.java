/*
 * Receives progress updates as two int counts, named for foreground and background bytes.
 */
package com.drabedex.android.songgroup1.callback;

public interface ResultCallback {
	void onProgress(int foregroundBytes, int backgroundBytes);
}
