/*
 * The fluent setters write into one request, and build returns that same object every time, so
 * setter calls made afterwards also change requests already built.
 */
package com.drabedex.android.songgroup1.download;

import java.io.File;

public class DownloadRequestBuilder {
	private final DownloadRequest request = new DownloadRequest();

	public DownloadRequestBuilder setName(String name) {
		request.name = name;
		return this;
	}

	public DownloadRequestBuilder setUrl(String url) {
		request.url = url;
		return this;
	}

	public DownloadRequestBuilder setFolder(File folder) {
		request.folder = folder;
		return this;
	}

	public DownloadRequest build() {
		return request;
	}
}
