package org.renvaren.app.lib.scripture.download;

import org.renvaren.app.lib.common.app.AudioFile;
import org.renvaren.app.lib.scripture.model.Book;

/**
 * One audio file to download, with the book and chapter it belongs to (chapter 0 for id-based audio).
 */
public class DownloadRequest
{
	private final Book book;
	private final int chapterNumber;
	private final AudioFile audioFile;

	public DownloadRequest(Book book, int chapterNumber, AudioFile audioFile)
	{
		this.book = book;
		this.chapterNumber = chapterNumber;
		this.audioFile = audioFile;
	}

	public Book getBook()
	{
		return book;
	}

	public int getChapterNumber()
	{
		return chapterNumber;
	}

	public AudioFile getAudioFile()
	{
		return audioFile;
	}
}
