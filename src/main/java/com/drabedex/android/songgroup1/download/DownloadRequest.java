/*
 * Plain holder filled by DownloadRequestBuilder; Task makes its target file from folder and name
 * and fetches url.
 */
package com.drabedex.android.songgroup1.download;

import java.io.File;

public class DownloadRequest {
	String name;
	String url;
	File folder;
}
