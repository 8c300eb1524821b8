package org.renvaren.app.android.common;

/**
 * Receives the URI of each finished DownloadManager download.
 */
public interface DownloadHandler
{
	void handleDownload(String uri);
}
