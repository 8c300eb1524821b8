/*
 * Parses configuration text through ConfigReader into a fresh Project and checks the values the
 * app reads back, by section: app settings, features, books, styles, colours, translations, audio
 * sources, book settings and animations. Bad input must fail with an IOException whose message
 * starts with "Line N:", N counting lines of the whole text, or with "No [books] section" when no
 * books are given. Each case reads its text afresh, so no state carries from one to the next.
 */
package org.renvaren.app.lib.scripture.io.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.renvaren.app.lib.common.model.PageMetrics;
import org.renvaren.app.lib.common.util.Platform;
import org.renvaren.app.lib.scripture.config.AppConfig;
import org.renvaren.app.lib.scripture.io.sfm.SfmConverter;
import org.renvaren.app.lib.scripture.model.AudioSegment;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.BookCollection;
import org.renvaren.app.lib.scripture.model.Project;

public class ConfigReaderTest
{
	/**
	 * setProject comes first so the parse fills this project; complete runs after the parse, and
	 * an IOException from either goes to the caller, which the error tests rely on.
	 */
	private static Project read(String text) throws IOException
	{
		Project project = new Project();
		ConfigReader reader = new ConfigReader();
		reader.setProject(project);
		reader.parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
		reader.complete();
		return project;
	}

	@Test
	public void readsWhatTheStartAndTheReaderUse() throws IOException
	{
		// The text starts with a byte order mark and a comment line and still parses. The
		// translation value keeps its inner " = ", as only the first "=" splits key from value,
		// and "book-select" gives its value "grid" through getFeatures.
		Project project = read("\uFEFF# comment\n[app]\nfont-size = 24\nstart-chapter = 2\nsplash-duration = 1500\n\n"
				+ "[features]\nbook-swipe-between-books = true\nsplash-screen = false\nbook-select = grid\n"
				+ "[books C01]\nname = Sample\nGEN = Genesis | Gen | 01-GEN.sfm\nJHN = John | Jn | 43-JHN.sfm\n"
				+ "[styles]\nui.bar.action { color-top: #4A6FA5; color-bottom: #34507A }\n"
				+ "[colors Sepia]\nStatusBarColor = #5B4636\n[translations]\nChapter_Introduction_Symbol = i = intro\n");
		AppConfig config = project.getConfig();
		assertEquals(24, config.getFontSize());
		assertEquals(2, config.getStartChapter());
		assertEquals(1500, config.getSplashDuration(Platform.ANDROID));
		assertTrue(config.hasFeature("book-swipe-between-books"));
		assertFalse(config.hasFeature("splash-screen"));
		assertEquals("grid", config.getFeatures().getValue("book-select"));
		BookCollection books = project.getBookCollection();
		Book john = books.getBooks().get(1);
		// The books section's id comes from its header "[books C01]" and its name from "name =";
		// each book line is "ID = name | abbreviation | file".
		assertEquals("C01 Sample JHN John Jn 43-JHN.sfm", books.getId() + " " + books.getName() + " " + john.getId() + " "
				+ john.getName() + " " + john.getAbbreviation() + " " + john.getFilename());
		assertEquals("#34507A", config.getStyleValue("ui.bar.action", "color-bottom"));
		// Colours are looked up by key and by the scheme named in the section header.
		assertEquals("#5B4636", config.getColors().getColor("StatusBarColor", "Sepia"));
		assertEquals("i = intro", config.getTranslation("Chapter_Introduction_Symbol"));
	}

	@Test
	public void readsSegmentOptionsAnimationsAndSwipingWithTheirErrors() throws IOException
	{
		String books = "[books C]\nGEN = Genesis | Gen | g.sfm\n";
		Project project = read("[app]\nswipe-disabled = true\n" + books + "[book GEN]\nanimation 2 = pan-zoom | 0 0 1 | 0.25 0.1 0.5\n"
				+ "[audio s]\ntype = download\nurl = http://localhost/a/\nGEN 1 = | extra m.wav | mode play-file | duration 2000\n"
				+ "GEN 2 = g.mp3 | alternate g.wav | file-duration 900 | mode continue-from-previous\n");
		assertTrue(project.isSwipeDisabled());
		Book genesis = project.getBookCollection().getBook("GEN");
		AudioSegment one = genesis.getAudioSegments().get(0), two = genesis.getAudioSegments().get(1);
		assertFalse(one.hasAudioFile());
		assertEquals("m.wav http://localhost/a/m.wav PLAY_FILE 2000", one.getExtraAudioFile().getFileName() + " "
				+ one.getExtraAudioFile().getUrl() + " " + one.getMode() + " " + one.getDuration());
		assertEquals("s", project.getAudioSource(one.getExtraAudioFile()).getId());
		assertEquals("g.wav 900 CONTINUE_FROM_PREVIOUS true", two.getAudioFile().getAlternateFileName() + " "
				+ two.getAudioFile().getDuration() + " " + two.getMode() + " " + two.isDurationUnset());
		// The animation for chapter 2 is found only once the chapter has been read into the book.
		new SfmConverter(null).readBook(Arrays.asList("\\c 2", "\\p", "\\v 1 Rest."), genesis);
		PageMetrics animation = genesis.getChapter(2).getAnimation();
		// The animation line is a type, a start position and an end position, each "x y width":
		// the end "0.25 0.1 0.5" gives x 0.25, y 0.1, width 0.5.
		assertEquals("PAN_ZOOM 0.0 0.25 0.1 0.5", animation.getAnimationType() + " " + animation.getStartPosition().x + " "
				+ animation.getEndPosition().x + " " + animation.getEndPosition().y + " " + animation.getEndPosition().width);

		String[][] cases = { { "[book GEN]\nanimation 1 = pan-zoom | 0 0 1\n", "Line 6:" },
				{ "[book GEN]\nanimation 1 = spin | 0 0 1 | 0 0 1\n", "Line 6:" },
				{ "[book GEN]\nanimation 1 = pan-zoom | 0 0 | 0 0 1\n", "Line 6:" },
				{ "[audio s]\ntype = assets\nGEN 1 = g.wav | extra\n", "Line 7:" },
				{ "[audio s]\ntype = assets\nGEN 1 = g.wav | mode loop\n", "Line 7:" },
				{ "[audio s]\ntype = assets\nGEN 1 = g.wav | volume 5\n", "Line 7:" },
				{ "[audio s]\ntype = assets\nGEN 1 = g.wav | duration long\n", "Line 7:" } };
		for (String[] bad : cases) {
			try {
				read("[app]\nswipe-disabled = true\n" + books + bad[0]);
				fail("accepted: " + bad[0]);
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(bad[1]));
			}
		}
	}

	@Test
	public void badLinesAndMissingBooksAreRefusedWithTheLine()
	{
		String[][] cases = { { "[app]\nfont-size = 20\nfont-colour = red\n[books C]\nGEN = G | G | g.sfm\n", "Line 3:" },
				{ "[books C]\nGEN = Genesis | g.sfm\n", "Line 2:" }, { "[styles]\nbody color: red\n", "Line 2:" },
				{ "[features]\nsearch = true\n", "No [books] section" },
				{ "[books C]\nGEN = G | G | g.sfm\n[audio a]\ntype = assets\nGEN 1 2 = g.wav\n", "Line 5:" } };
		for (String[] bad : cases) {
			try {
				read(bad[0]);
				fail("accepted: " + bad[0]);
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(bad[1]));
			}
		}
	}

	@Test
	public void readsWholeBookAudioBookFlagsAndPlayOptions() throws IOException
	{
		// "GEN = GEN.wav" has no chapter number, so it makes one segment for the whole book with
		// chapter number 0, found by the key "GEN.0"; John's "JHN 1" segment does not count as
		// whole-book audio.
		Project project = read("[app]\nauto-advance = false\ncontinuous-play = false\nstart-verse = 3\n"
				+ "[books C]\nGEN = G | G | g.sfm\nJHN = J | J | j.sfm\n[audio a]\ntype = assets\nGEN = GEN.wav\nJHN 1 = JHN_01.wav\n"
				+ "[book GEN]\ncontinuous-audio = true\nfull-screen = true\nhide-action-bar = true\npicture-layout = true\n"
				+ "lock-orientation = landscape\n");
		Book gen = project.getBookCollection().getBook("GEN");
		Book john = project.getBookCollection().getBook("JHN");
		// auto-advance and continuous-play set to false in [app] come back false for Genesis
		// through the project.
		assertFalse(project.isAutoAdvance(gen) || project.isContinuousPlay(gen));
		// The start verse comes back as the string "3", not a number.
		assertEquals("3", project.getStartVerse());
		assertTrue(Book.isWholeBookAudio(gen) && gen.hasContinuousAudio() && gen.isFullScreenBook() && gen.canHideActionBar()
				&& Book.usesPictureLayout(gen));
		assertFalse(Book.isWholeBookAudio(john) || john.hasContinuousAudio() || john.isFullScreenBook() || john.canHideActionBar()
				|| Book.usesPictureLayout(john));
		assertEquals(0, gen.getAudioSegments().get(0).getChapterNumber());
		assertEquals(gen.getAudioSegments().get(0).getAudioFile(), project.getAudioFile("GEN.0"));
		// The lock-orientation value stays readable as a plain setting of the book.
		assertEquals("landscape", gen.getSettings().getValue("lock-orientation"));
	}
}
