/*
 * Checks that the chapter's JavaScript interface takes element positions as decimal strings and
 * stores them cut down to whole pixels in the chapter fragment's heading and verse position lists,
 * which the asserts then read.
 */
package org.renvaren.app.android.scripture.fragment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.lib.scripture.positions.ElementPositions;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest
{
	@Test
	public void fractionalPagePositionsAreCutToWholePixels()
	{
		ChapterFragment chapter = new ChapterFragment();
		chapter.sectionHeadingPositions = new ElementPositions();
		chapter.versePositions = new ElementPositions();
		ChapterJavaScriptInterface js = new ChapterJavaScriptInterface(chapter,
				RuntimeEnvironment.getApplication());
		// Cutting rather than rounding is what the expected results show: "40.5" becomes 40, and
		// pixel 96 falls in verse 2 because "96.75" starts it at 96, while verse 1 ends at 95 from
		// "95.5".
		js.addSectionHeadingPosition("s1", "40.5", "62.75");
		js.addVersePosition("1", "70.25", "95.5");
		js.addVersePosition("2", "96.75", "120");
		assertEquals(40, chapter.sectionHeadingPositions.findPositionAbove(69));
		assertEquals("1", chapter.versePositions.findIdAt(95, false));
		assertEquals("2", chapter.versePositions.findIdAt(96, false));
	}
}
