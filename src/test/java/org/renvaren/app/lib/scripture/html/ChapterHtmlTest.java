/*
 * Reads inline configuration text (font size 22; Genesis, Psalms and John), fills books from SFM
 * lines, and checks the chapter pages HtmlBuilder makes. The tests pull ids and link targets out
 * of the HTML with regular expressions and match them against the chapter's range of cross
 * references and footnotes. They also check the page head's style and scripts, and where a book's
 * titles and introduction go: the cover page when the book has an introduction, else its first
 * chapter.
 */
package org.renvaren.app.lib.scripture.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.renvaren.app.lib.common.output.OutputTarget;
import org.renvaren.app.lib.scripture.io.config.ConfigReader;
import org.renvaren.app.lib.scripture.io.sfm.SfmConverter;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.model.ReferenceList;

public class ChapterHtmlTest
{
	private final Project project = new Project();
	private final HtmlBuilder builder = new HtmlBuilder(project, OutputTarget.APP);

	public ChapterHtmlTest() throws Exception
	{
		ConfigReader reader = new ConfigReader();
		reader.setProject(project);
		reader.parse(new ByteArrayInputStream(("[app]\nfont-size = 22\n[books C]\nGEN = Genesis | Gen | g.sfm\n"
				+ "PSA = Psalms | Ps | p.sfm\nJHN = John | Jn | j.sfm\n").getBytes("UTF-8")));
		reader.complete();
	}

	private Book read(String id, String... lines)
	{
		Book book = project.getBookCollection().getBook(id);
		new SfmConverter(null).readBook(Arrays.asList(lines), book);
		return book;
	}

	/**
	 * Returns the first group of every match in document order, or an empty list when nothing
	 * matches.
	 */
	private static List<String> found(String regex, String html)
	{
		List<String> all = new ArrayList<String>();
		for (Matcher m = Pattern.compile(regex).matcher(html); m.find();) {
			all.add(m.group(1));
		}
		return all;
	}

	@Test
	public void versesHeadingsAndNotesFollowThePageContract()
	{
		Book book = read("GEN", "\\id GEN", "\\h Genesis", "\\toc1 Genesis", "\\mt1 Genesis", "\\is The book", "\\ip Of beginnings.",
				"\\c 1", "\\s The first day", "\\p", "\\v 1 At the start.\\x - \\xo 1:1 \\xt Jn 1:1-3\\x*", "\\q1",
				"\\v 2 The land\\f + \\fr 1:2 \\ft Or: a wind\\f*", "\\q2 was empty.", "\\s The sky", "\\p", "\\v 3 Light.",
				"\\c 2", "\\p", "\\v 1 Rest.");
		assertTrue(book.hasIntroduction() && book.getChapters().size() == 2);
		String html = builder.getChapterHtml(book, book.getChapter(1));
		ReferenceList range = book.getChapter(1).getRange();
		// Each verse has a div with its id; the "\q2" line that goes on with verse 2 after the
		// "\q1" part is expected as its own div, "2+1", between verses 2 and 3.
		assertEquals(Arrays.asList("1", "2", "2+1", "3"), found("<div[^>]* id=\"([^\"]*)\"", html));
		// The two "\s" headings of chapter 1 are numbered s1 and s2 within the page.
		assertEquals(Arrays.asList("s1", "s2"), found("<h\\d[^>]* id=\"([^\"]*)\"", html));
		// Links come in text order: verse numbers as V-n, then the cross reference X-0 and
		// footnote F-0, whose numbers index the chapter range read below.
		assertEquals(Arrays.asList("V-1", "X-0", "V-2", "F-0", "V-3"), found("href=\"([^\"]*)\"", html));
		assertEquals("[JHN.1.1-3]", range.getCrossReference(0).getReferences().toString());
		assertTrue(range.getFootnote(0).getText().contains("Or: a wind"));
		// The [app] font size is written as body{font-size:22px} in the style block of the head.
		assertTrue(html.matches("(?s)<!DOCTYPE html><html><head>.*?<style>[^<]*body\\{font-size:22px\\}[^<]*</style>.*</head><body>.*"));
		assertTrue(html.contains("function android_init()") && html.contains("function fade(el,from,to,refId,duration)"));
		// Genesis has an introduction, so its title and introduction are kept off the chapter
		// page.
		assertFalse(html.contains("Genesis") || html.contains("beginnings"));

		String cover = builder.getCoverPageHtml(book);
		assertTrue(cover.contains("<h1 class=\"mt1\" id=\"s1\">Genesis</h1>") && cover.contains("Of beginnings."));
		assertFalse(cover.contains("At the start"));
	}

	@Test
	public void bookWithoutIntroductionShowsItsTitlesOnTheFirstChapter()
	{
		// With no introduction lines, the main title "\mt1" belongs to chapter 1.
		Book book = read("PSA", "\\id PSA", "\\h Psalms", "\\mt1 Psalms", "\\c 1", "\\v 1 Happy.", "\\c 2", "\\v 1 Why?");
		assertFalse(book.hasIntroduction());
		assertTrue(builder.getChapterHtml(book, book.getChapter(1)).contains(">Psalms</h1>"));
		// Only the first chapter gets the titles; chapter 2 has no h1 at all.
		assertFalse(builder.getChapterHtml(book, book.getChapter(2)).contains("<h1"));
	}
}
