package org.renvaren.app.lib.scripture.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic (glossary entry): its name, its text and the references it lists.
 */
public class Topic
{
	private final String name;
	private final String text;
	private final List<Reference> references = new ArrayList<Reference>();

	public Topic(String name, String text)
	{
		this.name = name;
		this.text = text;
	}

	public String getName()
	{
		return name;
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
