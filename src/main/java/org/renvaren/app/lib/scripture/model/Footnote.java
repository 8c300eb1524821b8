/*
 * Holds one footnote's text, set once at construction and never changed.
 */
package org.renvaren.app.lib.scripture.model;

/**
 * A footnote: its text.
 */
public class Footnote
{
	private final String text;

	public Footnote(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}
}
