package org.renvaren.app.lib.scripture.model;

/**
 * A scripture reference: book id, chapter number and the verse or verse range as text. The text
 * form is "GEN.3.16" ("GEN 3:16", "GEN 3:16-18" and "GEN 3" are read as well).
 */
public class Reference
{
	private final String bookId;
	private final int chapter;
	private final String verses;

	public Reference(String bookId, int chapter, String verses)
	{
		this.bookId = bookId;
		this.chapter = chapter;
		this.verses = verses != null ? verses : "";
	}

	public Reference(String text)
	{
		String[] parts = text.trim().split("[ .:]", 3);
		bookId = parts[0];
		chapter = parts.length > 1 ? leadingNumber(parts[1]) : 0;
		verses = parts.length > 2 ? parts[2].trim() : "";
	}

	public static int leadingNumber(String text)
	{
		int value = 0;
		for (int i = 0; i < text.length() && Character.isDigit(text.charAt(i)); i++)
		{
			value = value * 10 + (text.charAt(i) - '0');
		}
		return value;
	}

	public String getBookId()
	{
		return bookId;
	}

	public int getChapter()
	{
		return chapter;
	}

	public String getVerses()
	{
		return verses;
	}

	/**
	 * The first verse number, or 0 when the reference has no verse.
	 */
	public int getVerse()
	{
		return leadingNumber(verses);
	}

	@Override
	public String toString()
	{
		return bookId + "." + chapter + (verses.isEmpty() ? "" : "." + verses);
	}
}
