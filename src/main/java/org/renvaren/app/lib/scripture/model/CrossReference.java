package org.renvaren.app.lib.scripture.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A cross reference: its text and the references it points to.
 */
public class CrossReference
{
	private final String text;
	private final List<Reference> references = new ArrayList<Reference>();

	public CrossReference(String text)
	{
		this.text = text;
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
