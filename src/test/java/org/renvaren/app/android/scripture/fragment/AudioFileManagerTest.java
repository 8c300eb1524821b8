package org.renvaren.app.android.scripture.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.lib.common.app.AudioFile;
import org.renvaren.app.lib.common.app.Source;
import org.renvaren.app.lib.common.app.SourceType;
import org.renvaren.app.lib.scripture.model.AudioSegment;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.model.Verse;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioFileManagerTest
{
	private static AudioSegment load(String audioFile)
	{
		Book book = new Book("GEN");
		Chapter chapter = new Chapter(1);
		book.addChapter(chapter);
		AudioSegment segment = new AudioSegment(1);
		segment.setAudioFile(new AudioFile(audioFile));
		book.getAudioSegments().add(segment);
		new AudioFileManager(RuntimeEnvironment.getApplication(), new Project()).loadTimings(book, chapter);
		return segment;
	}

	/**
	 * The labels of the audio file's base name, in seconds, give each verse's span in ms; a verse is
	 * of the chapter loaded unless its label names one.
	 */
	@Test
	public void timingsComeFromTheLabelFileOfTheAudioFile()
	{
		AudioSegment segment = load("GEN_01.wav");
		assertEquals(7, segment.getVerses().size());
		Verse verse = segment.getVerses().findAtTime(750);
		assertEquals("3", verse.getId());
		assertEquals(600, verse.getStartTime());
		assertEquals(900, verse.getEndTime());
		assertEquals(verse, segment.getAudioFile().getTimings().findByVerseRef("3"));
		assertEquals(1, verse.getChapterNumber());
		assertFalse(load("GEN_09.wav").hasTimings());

		// Whole-book labels "CHAPTER:VERSE" give the verse id and its chapter
		AudioSegment book = load("GEN.wav");
		assertEquals(10, book.getVerses().size());
		verse = book.getVerses().findByChapter(2);
		assertEquals("1 2 2100", verse.getId() + " " + verse.getChapterNumber() + " " + verse.getStartTime());
	}

	/** A download is stored under its name's last part, in a folder per source; until then it has no path. */
	@Test
	public void downloadsAreFoundByNameInTheSourceFolder() throws Exception
	{
		AudioFileManager files = new AudioFileManager(RuntimeEnvironment.getApplication(), new Project());
		Source web = new Source("web", SourceType.DOWNLOAD);
		File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "audio/web");
		assertEquals(folder.getPath(), files.getDownloadFolder(web));
		assertEquals("JHN_01.wav", files.getDownloadFileName(web, "jhn/JHN_01.wav"));
		assertEquals("", files.getAudioFilePath(null, web, "JHN_01.wav"));
		folder.mkdirs();
		new File(folder, "JHN_01.wav").createNewFile();
		assertEquals(new File(folder, "JHN_01.wav").getPath(), files.getAudioFilePath(null, web, "JHN_01.wav"));
	}
}
