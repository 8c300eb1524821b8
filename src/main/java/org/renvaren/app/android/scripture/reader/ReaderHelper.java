package org.renvaren.app.android.scripture.reader;

import android.content.Context;

import org.renvaren.app.android.common.FileHelper;
import org.renvaren.app.android.scripture.ScriptureState;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Project;

/**
 * Prepares chapters before they are shown, and records the chapter a page renders and the chapter
 * whose book-wide audio drives the page animation.
 */
public class ReaderHelper
{
	private Book currentBook;
	private Chapter currentChapter;
	private Book audioBook;
	private Chapter audioChapter;

	public ReaderHelper(Context context, Project project, FileHelper fileHelper)
	{
	}

	/**
	 * Makes sure the chapter's book content is loaded.
	 */
	public void prepareChapter(Book book, Chapter chapter)
	{
		ScriptureState.INSTANCE.ensureLoaded(book);
	}

	/**
	 * The chapter is the introduction for a cover page.
	 */
	public void setCurrentChapter(Book book, Chapter chapter)
	{
		currentBook = book;
		currentChapter = chapter;
	}

	public void setCurrentAudioChapter(Book book, Chapter chapter)
	{
		audioBook = book;
		audioChapter = chapter;
	}
}
