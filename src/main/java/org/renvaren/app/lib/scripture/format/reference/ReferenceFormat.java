package org.renvaren.app.lib.scripture.format.reference;

/**
 * How references are written for display, e.g. "John 3:16" with ':' between chapter and verses.
 */
public class ReferenceFormat
{
	private final String chapterVerseSeparator;

	public ReferenceFormat(String chapterVerseSeparator)
	{
		this.chapterVerseSeparator = chapterVerseSeparator;
	}

	public String format(String bookName, int chapter, String verses)
	{
		String text = bookName + " " + chapter;
		if (verses != null && verses.length() > 0)
			text += chapterVerseSeparator + verses;
		return text;
	}
}
