package org.renvaren.app.android.scripture.audio;

import java.util.LinkedList;

import org.renvaren.app.lib.scripture.download.DownloadList;
import org.renvaren.app.lib.scripture.download.DownloadRequest;

/**
 * Queue of whole-book audio downloads, started one after another.
 */
public class DownloadQueue
{
	private final LinkedList<DownloadRequest> requests = new LinkedList<DownloadRequest>();

	public void addDownloads(DownloadList downloads)
	{
		requests.addAll(downloads);
	}

	/**
	 * Removes and returns the next request, or null when the queue is empty.
	 */
	public DownloadRequest nextRequest()
	{
		return requests.poll();
	}
}
