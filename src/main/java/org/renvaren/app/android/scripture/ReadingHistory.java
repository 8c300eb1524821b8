/*
 * Records each chapter added as a Reference of the book id and chapter number, with "" as the
 * third part. The list only grows and keeps duplicates.
 */
package org.renvaren.app.android.scripture;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Reference;

/**
 * The chapters opened in this process, oldest first.
 */
public class ReadingHistory
{
	private final List<Reference> entries = new ArrayList<Reference>();

	public void addEntry(Book book, Chapter chapter)
	{
		entries.add(new Reference(book.getId(), chapter.getNumber(), ""));
	}
}
