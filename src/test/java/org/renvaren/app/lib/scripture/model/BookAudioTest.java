package org.renvaren.app.lib.scripture.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The seek bar maps a position in the book's audio onto a chapter (SeekBarChangeListener).
 */
public class BookAudioTest
{
	private static AudioSegment segment(int chapter, int... ends)
	{
		AudioSegment segment = new AudioSegment(chapter);
		int start = 0;
		for (int i = 0; i < ends.length; i++) {
			segment.getVerses().add(new Verse(String.valueOf(i + 1), start, ends[i]));
			start = ends[i];
		}
		return segment;
	}

	@Test
	public void positionMapsToTheChapterWhoseAudioHoldsIt()
	{
		Book book = new Book("GEN");
		book.getAudioSegments().add(segment(1, 1000, 3000));
		book.getAudioSegments().add(segment(2, 1000, 2500));

		assertEquals(5500, book.getDuration());
		assertEquals(1, book.getChapterNumberAt(0));
		assertEquals(1, book.getChapterNumberAt(2999));
		assertEquals(2, book.getChapterNumberAt(3000));
		assertEquals(2, book.getChapterNumberAt(9000));
		assertEquals(3000, book.getChapterStartTime(2));
		// Where one verse ends and the next starts, the next is playing.
		assertEquals("2", book.getAudioSegments().get(0).getVerses().findAtTime(1000).getId());
	}
}
