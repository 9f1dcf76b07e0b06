/*
 * Web client for CommonWebActivity's WebView, tying page loads to the activity's loading dialog.
 */
package com.drabedex.android.songgroup1;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the page's WebView and drops the loading dialog once a page is in.
 */
class CommonWebViewClient extends WebViewClient {
	final CommonWebActivity activity;

	CommonWebViewClient(CommonWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the url here means the system never hands the link to
		// another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The dialog may be null, so it is checked first.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
	}
}
