package org.renvaren.app.lib.scripture.model;

/**
 * A footnote: its caller and its text.
 */
public class Footnote
{
	private final String caller;
	private final String text;

	public Footnote(String caller, String text)
	{
		this.caller = caller;
		this.text = text;
	}

	public String getCaller()
	{
		return caller;
	}

	public String getText()
	{
		return text;
	}
}
