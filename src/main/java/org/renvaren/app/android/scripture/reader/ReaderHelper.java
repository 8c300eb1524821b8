package org.renvaren.app.android.scripture.reader;

import android.content.Context;

import org.renvaren.app.android.common.FileHelper;
import org.renvaren.app.android.scripture.ScriptureState;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Project;

/**
 * Prepares chapters before they are shown. The chapter a page renders and the chapter whose
 * book-wide audio drives the page animation are reported to it, but nothing reads them back, so
 * they are not kept.
 */
public class ReaderHelper
{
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

	public void setCurrentChapter(Book book, Chapter chapter)
	{
	}

	public void setCurrentAudioChapter(Book book, Chapter chapter)
	{
	}
}
