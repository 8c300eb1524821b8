package org.renvaren.app.lib.scripture.download;

import java.util.ArrayList;

import org.renvaren.app.lib.common.app.AudioFile;
import org.renvaren.app.lib.scripture.model.Book;

/**
 * A batch of download requests, handed to the download queue in order.
 */
public class DownloadList extends ArrayList<DownloadRequest>
{
	private static final long serialVersionUID = 1L;

	public void add(Book book, int chapterNumber, AudioFile audioFile)
	{
		add(new DownloadRequest(book, chapterNumber, audioFile));
	}
}
