package org.renvaren.app.lib.scripture.model;

/**
 * One search hit: where it is and the HTML snippet with the matches wrapped in <b><u>.
 */
public class SearchResult
{
	private final Reference reference;
	private final String text;

	public SearchResult(Reference reference, String text)
	{
		this.reference = reference;
		this.text = text;
	}

	public Reference getReference()
	{
		return reference;
	}

	public String getText()
	{
		return text;
	}
}
