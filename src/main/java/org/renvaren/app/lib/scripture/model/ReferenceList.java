package org.renvaren.app.lib.scripture.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The numbered link targets of a rendered page or popup. Builders add references, footnotes,
 * cross references and images and write the returned index into the links R-n, F-n, X-n and I-n;
 * a tapped link is resolved by the same index.
 */
public class ReferenceList
{
	private final List<Reference> references = new ArrayList<Reference>();
	private final List<Footnote> footnotes = new ArrayList<Footnote>();
	private final List<CrossReference> crossReferences = new ArrayList<CrossReference>();
	private final List<String> images = new ArrayList<String>();

	public int addReference(Reference reference)
	{
		references.add(reference);
		return references.size() - 1;
	}

	public int addFootnote(Footnote footnote)
	{
		footnotes.add(footnote);
		return footnotes.size() - 1;
	}

	public int addCrossReference(CrossReference crossReference)
	{
		crossReferences.add(crossReference);
		return crossReferences.size() - 1;
	}

	public int addImage(String path)
	{
		images.add(path);
		return images.size() - 1;
	}

	public List<Reference> getReferences()
	{
		return references;
	}

	public Reference getReference(int index)
	{
		return references.get(index);
	}

	public Footnote getFootnote(int index)
	{
		return footnotes.get(index);
	}

	public CrossReference getCrossReference(int index)
	{
		return crossReferences.get(index);
	}

	public String getImagePath(int index)
	{
		return images.get(index);
	}

	public void clear()
	{
		references.clear();
		footnotes.clear();
		crossReferences.clear();
		images.clear();
	}
}
