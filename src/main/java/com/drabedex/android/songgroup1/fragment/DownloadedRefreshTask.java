/*
 * Runnable that calls the given fragment's refreshSelection whenever it is run or posted.
 */
package com.drabedex.android.songgroup1.fragment;

class DownloadedRefreshTask implements Runnable {
	final FragmentPageDownloaded fragment;

	DownloadedRefreshTask(FragmentPageDownloaded fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.refreshSelection();
	}
}
