package org.renvaren.app.lib.scripture.model;

/**
 * One styled run of chapter content: its style name, its plain text (the number for a verse number)
 * and its raw content with markup.
 */
public class ChapterElement
{
	private final String styleName;
	private final String text;
	private final String content;
	private final boolean searchable;

	public ChapterElement(String styleName, String text, String content, boolean searchable)
	{
		this.styleName = styleName;
		this.text = text;
		this.content = content;
		this.searchable = searchable;
	}

	public String getStyleName()
	{
		return styleName;
	}

	public String getText()
	{
		return text;
	}

	public String getContent()
	{
		return content;
	}

	public boolean isSearchable()
	{
		return searchable;
	}
}
