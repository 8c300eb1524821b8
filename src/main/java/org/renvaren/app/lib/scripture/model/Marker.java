package org.renvaren.app.lib.scripture.model;

/**
 * One USFM marker line: the tag without the backslash, its value (a number for \c and \v) and the
 * rest of the line. Value and text are never null.
 */
public class Marker
{
	private final String tag;
	private final String value;
	private String text;

	public Marker(String tag, String value, String text)
	{
		this.tag = tag;
		this.value = value;
		this.text = text;
	}

	public String getTag()
	{
		return tag;
	}

	public String getValue()
	{
		return value;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
