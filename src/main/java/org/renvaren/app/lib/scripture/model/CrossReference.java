package org.renvaren.app.lib.scripture.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A cross reference: its caller, its text and the references it points to.
 */
public class CrossReference
{
	private final String caller;
	private final String text;
	private final List<Reference> references = new ArrayList<Reference>();

	public CrossReference(String caller, String text)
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

	public List<Reference> getReferences()
	{
		return references;
	}
}
