package org.renvaren.app.lib.scripture.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The seek bar maps a position in the book's audio onto a chapter (SeekBarChangeListener).
 */
public class BookAudioTest
{
	private static AudioSegment segment(int chapter, int duration)
	{
		AudioSegment segment = new AudioSegment(chapter);
		segment.setDuration(duration);
		return segment;
	}

	@Test
	public void positionMapsToTheChapterWhoseAudioHoldsIt()
	{
		Book book = new Book("GEN");
		book.getAudioSegments().add(segment(1, 3000));
		AudioSegment timed = new AudioSegment(2);
		timed.getVerses().add(new Verse("1", 0, 1000));
		timed.getVerses().add(new Verse("2", 1000, 2500));
		book.getAudioSegments().add(timed);

		assertEquals(5500, book.getDuration());
		assertEquals(1, book.getChapterIndexAt(0));
		assertEquals(1, book.getChapterIndexAt(2999));
		assertEquals(2, book.getChapterIndexAt(3000));
		assertEquals(2, book.getChapterIndexAt(9000));
		assertEquals(3000, book.getChapterStartTime(2));
	}

	@Test
	public void wholeBookAudioFindsTheChapterByItsTimings()
	{
		Book book = new Book("GEN");
		book.setWholeBookAudio(true);
		AudioSegment all = new AudioSegment(1);
		Verse first = new Verse("1", 0, 2000);
		first.setChapterNumber(1);
		Verse second = new Verse("1", 2000, 4000);
		second.setChapterNumber(2);
		all.getVerses().add(first);
		all.getVerses().add(second);
		book.getAudioSegments().add(all);

		assertEquals(1, book.getChapterIndexAt(1500));
		assertEquals(2, book.getChapterIndexAt(2500));
		assertEquals(2000, book.getChapterStartTime(2));
	}
}
