/*
 * Reads SFM lines into a Book, writes them back, and checks that the output comes out in a
 * normalised form. It also checks that reading and writing that output a second time gives the
 * same lines.
 */
package org.renvaren.app.lib.scripture.io.sfm;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.renvaren.app.lib.scripture.model.Book;

public class SfmConverterTest
{
	@Test
	public void writtenBookReadsBackTheSame()
	{
		List<String> lines = Arrays.asList("\\id GEN x", "\\h Genesis", "\\mt1 Genesis", "\\imt1 Intro", "\\ip Some",
				"more text", "\\c 1", "\\s Light\\v 1 In \\w the\\w* start.\\f + \\fr 1:1 \\ft Or: \\fq at\\f*",
				"\\p", "\\v 2-3 Then \\x - \\xo 1:2 \\xt Jn 1:1\\x* light.", "\\c 2", "\\q1 Rest");
		Book book = new Book("GEN");
		SfmConverter converter = new SfmConverter(null);
		converter.readBook(lines, book);
		List<String> written = converter.writeBook(book);
		// The expected lines differ from the input in two places: the bare line "more text" joins
		// the \ip before it with one space, and the \v after \s moves to its own line.
		assertEquals(Arrays.asList("\\id GEN x", "\\h Genesis", "\\mt1 Genesis", "\\imt1 Intro", "\\ip Some more text",
				"\\c 1", "\\s Light", "\\v 1 In \\w the\\w* start.\\f + \\fr 1:1 \\ft Or: \\fq at\\f*", "\\p",
				"\\v 2-3 Then \\x - \\xo 1:2 \\xt Jn 1:1\\x* light.", "\\c 2", "\\q1 Rest"), written);
		assertEquals("Genesis", book.getName());
		// The range "2-3" stays one verse id.
		assertEquals(Arrays.asList("1", "2-3"), book.getChapter(1).getVerseIds());

		// A second round trip shows the written form is stable.
		Book again = new Book("GEN");
		converter.readBook(written, again);
		assertEquals(written, converter.writeBook(again));
	}
}
