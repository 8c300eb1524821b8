/*
 * Builds one project from inline configuration text with Genesis, John and a two-word glossary,
 * fills John 1 in the constructor, and renders through a SplashState made for app output. The
 * tests read chapter HTML for links to references and glossary words, and popup HTML for reference
 * ranges and a topic. JUnit makes a new instance for each test, so each test starts from a freshly
 * read project with John already filled.
 */
package org.renvaren.app.lib.scripture.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.renvaren.app.lib.common.output.OutputTarget;
import org.renvaren.app.lib.scripture.io.config.ConfigReader;
import org.renvaren.app.lib.scripture.io.sfm.SfmConverter;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.model.Reference;
import org.renvaren.app.lib.scripture.model.ReferenceList;

/**
 * Links in rendered chapters (references, glossary words) and the verses a reference popup shows.
 */
public class PopupHtmlBuilderTest
{
	private final Project project = new Project();
	/**
	 * Renders chapter, reference and topic HTML from the project in the field above, so it sees
	 * the books the tests fill later.
	 */
	private final SplashState builder = new SplashState(project, OutputTarget.APP);

	/**
	 * Fills a book the configuration already declared from SFM lines given one string per line; an
	 * id not in the configuration is not set up here.
	 */
	private Book read(String id, String... lines)
	{
		Book book = project.getBookCollection().getBook(id);
		new SfmConverter(null).readBook(Arrays.asList(lines), book);
		return book;
	}

	public PopupHtmlBuilderTest() throws Exception
	{
		ConfigReader reader = new ConfigReader();
		reader.setProject(project);
		// The glossary entries become the project's topics in order, so "Spirit" is topic 0 for
		// the topic popup test, and the second entry is the G-1 link target.
		reader.parse(new ByteArrayInputStream(("[books C]\nGEN = Genesis | Gen | g.sfm\nJHN = John | Jn | j.sfm\n"
				+ "[glossary]\nSpirit = God at work.\nword = Speech.\n").getBytes("UTF-8")));
		reader.complete();
		read("JHN", "\\c 1", "\\p", "\\v 1 One.", "\\v 2 Two.", "\\v 3 Three.", "\\v 4 Four.");
	}

	@Test
	public void referencesAndGlossaryWordsBecomeLinks()
	{
		// "Jn 1:1-3" and "2:5" become links R-0 and R-1, the second taking John from the reference
		// before it (JHN.2.5), while "Foo 3:1" names no configured book and stays text. Spirit
		// links to G-0; a lemma "Word" or a bare "|word" attribute links to G-1, but a strong
		// number or no glossary match gives a plain span.
		Book genesis = read("GEN", "\\c 1", "\\r (Jn 1:1-3; 2:5; Foo 3:1)", "\\p", "\\v 1 The \\w Spirit\\w* \\w spoke|lemma=\"Word\"\\w*,"
				+ " \\w said|word\\w*, \\w said|strong=\"H1\"\\w* \\w nothing\\w*.\\x - \\xt Gen 1:1; Jn 4\\x*");
		String html = builder.getChapterHtml(genesis, genesis.getChapter(1));
		ReferenceList range = genesis.getChapter(1).getRange();
		assertTrue(html.contains("(<a href=\"R-0\">Jn 1:1-3</a>; <a href=\"R-1\">2:5</a>; Foo 3:1)"));
		assertEquals("[JHN.1.1-3, JHN.2.5]", range.getReferences().toString());
		assertTrue(html.contains("The <a class=\"w\" href=\"G-0\">Spirit</a> <a class=\"w\" href=\"G-1\">spoke</a>,"
				+ " <a class=\"w\" href=\"G-1\">said</a>, <span class=\"w\">said</span> <span class=\"w\">nothing</span>."));
		assertEquals("[GEN.1.1, JHN.4]", range.getCrossReference(0).getReferences().toString());
	}

	@Test
	public void referencePopupShowsOnlyTheVersesInItsRange()
	{
		ReferenceList refs = new ReferenceList();
		// Tags are stripped so only the text is compared: the title "John 1:2-3" comes first, then
		// each verse number runs straight into its text.
		String html = builder.buildReferenceHtml(new Reference("JHN", 1, "2-3"), refs).replaceAll("<[^>]+>", "");
		assertEquals("John 1:2-3 2Two. 3Three.", html);
		// The same list collects the references of each popup, so this first one is at index 0.
		assertEquals("JHN.1.2-3", refs.getReference(0).toString());
		// A comma list picks just verses 1 and 4, skipping 2 and 3.
		html = builder.buildReferenceHtml(new Reference("JHN", 1, "1,4"), refs).replaceAll("<[^>]+>", "");
		assertEquals("John 1:1,4 1One. 4Four.", html);
		// An empty verse part shows the whole chapter, so all four verses end the text.
		html = builder.buildReferenceHtml(new Reference("JHN", 1, ""), refs).replaceAll("<[^>]+>", "");
		assertTrue(html.endsWith("1One. 2Two. 3Three. 4Four."));
		html = builder.buildTopicHtml(project.getTopicList().getTopic(0), refs).replaceAll("<[^>]+>", "");
		assertEquals("SpiritGod at work.", html);
	}
}
