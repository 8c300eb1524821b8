package org.renvaren.app.lib.scripture.model;

/**
 * Download settings of the audio server: the count passed with each download.
 */
public class DownloadInfo
{
	private final int count;

	public DownloadInfo(int count)
	{
		this.count = count;
	}

	public int getCount()
	{
		return count;
	}
}
