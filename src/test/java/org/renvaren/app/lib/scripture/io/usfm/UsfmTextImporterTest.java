/*
 * Fills a book from SFM lines and then imports USFM text into it. One test imports a single
 * chapter at a time and checks that only that chapter changes, with the header and title lines of
 * the first import reaching the book. The other imports cover text and checks that the header,
 * titles and introduction change while the chapters stay as they were.
 */
package org.renvaren.app.lib.scripture.io.usfm;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.renvaren.app.lib.scripture.io.sfm.SfmConverter;
import org.renvaren.app.lib.scripture.model.Book;

public class UsfmTextImporterTest
{
	/**
	 * Parses the given lines into a fresh JHN book, so each test starts from known content.
	 */
	private static Book book(String... lines)
	{
		Book book = new Book("JHN");
		new SfmConverter(null).readBook(Arrays.asList(lines), book);
		return book;
	}

	@Test
	public void chapterTextReplacesOnlyThatChapterAndTheFirstOneCarriesTheTitles()
	{
		Book book = book("\\id JHN", "\\mt1 John", "\\c 1", "\\v 1 Old.", "\\c 2", "\\v 1 Two.");
		UsfmTextImporter importer = new UsfmTextImporter(null);
		// Importing chapter 1 replaces the book's \id and \mt1 and adds \h, and it leaves chapter
		// 2 untouched.
		importer.importChapter(Arrays.asList("\\id JHN new", "\\h Jn", "\\mt1 Gospel", "\\c 1", "\\p", "\\v 1 New.",
				"\\v 2 More."), book, book.getChapter(1));
		assertEquals(Arrays.asList("\\id JHN new", "\\h Jn", "\\mt1 Gospel", "\\c 1", "\\p", "\\v 1 New.",
				"\\v 2 More.", "\\c 2", "\\v 1 Two."), new SfmConverter(null).writeBook(book));
		assertEquals(Arrays.asList("1", "2"), book.getChapter(1).getVerseIds());

		// Here \mt1 follows \c 2, and the expected output keeps it inside chapter 2, so the book
		// title stays "Gospel".
		importer.importChapter(Arrays.asList("\\c 2", "\\mt1 Not a title", "\\v 1 Two!"), book, book.getChapter(2));
		assertEquals(Arrays.asList("\\id JHN new", "\\h Jn", "\\mt1 Gospel", "\\c 1", "\\p", "\\v 1 New.",
				"\\v 2 More.", "\\c 2", "\\mt1 Not a title", "\\v 1 Two!"), new SfmConverter(null).writeBook(book));
	}

	@Test
	public void coverTextReplacesHeaderTitlesAndIntroduction()
	{
		Book book = book("\\id JHN", "\\mt1 John", "\\ip Old intro.", "\\c 1", "\\v 1 Text.");
		// The old \ip is dropped, the new \is and \ip come before \c 1, and the verse text
		// survives.
		new UsfmTextImporter(null).importBook(Arrays.asList("\\id JHN", "\\mt1 John", "\\is About", "\\ip New intro."), book);
		assertEquals(Arrays.asList("\\id JHN", "\\mt1 John", "\\is About", "\\ip New intro.", "\\c 1", "\\v 1 Text."),
				new SfmConverter(null).writeBook(book));
	}
}
