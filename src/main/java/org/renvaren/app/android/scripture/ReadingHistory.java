package org.renvaren.app.android.scripture;

import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;

/**
 * Told of each chapter opened; nothing reads a history back, so none is kept.
 */
public class ReadingHistory
{
	public void addEntry(Book book, Chapter chapter)
	{
	}
}
