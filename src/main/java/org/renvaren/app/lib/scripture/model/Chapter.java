package org.renvaren.app.lib.scripture.model;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.model.PageMetrics;
import org.renvaren.app.lib.scripture.format.reference.ReferenceFormat;

/**
 * One section of a book: a numbered chapter or the introduction. It holds the USFM markers, the
 * styled runs for search, the link targets of its page, an optional illustration and the verse ids
 * in order with the ids that start sections.
 */
public class Chapter
{
	private final int number;
	private String numberText;
	private String label = "";
	private boolean alwaysShowLabel;
	Book book;
	int index;
	boolean introduction;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<ChapterElement> elements = new ArrayList<ChapterElement>();
	private final ReferenceList links = new ReferenceList();
	private String illustrationFilename = "";
	private PageMetrics animation;
	private String startId = "";
	private final List<String> verseIds = new ArrayList<String>();
	private final List<String> sectionStartIds = new ArrayList<String>();

	public Chapter(int number)
	{
		this.number = number;
		this.numberText = Integer.toString(number);
	}

	public int getNumber()
	{
		return number;
	}

	public String getNumberText()
	{
		return numberText;
	}

	public boolean hasLabel()
	{
		return !label.isEmpty();
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public boolean alwaysShowLabel()
	{
		return alwaysShowLabel;
	}

	public void setAlwaysShowLabel(boolean alwaysShowLabel)
	{
		this.alwaysShowLabel = alwaysShowLabel;
	}

	/**
	 * The position in the book's chapter list.
	 */
	public int getIndex()
	{
		return index;
	}

	public boolean isIntroduction()
	{
		return introduction;
	}

	public List<Marker> getMarkers()
	{
		return markers;
	}

	public List<ChapterElement> getElements()
	{
		return elements;
	}

	public ReferenceList getRange()
	{
		return links;
	}

	public boolean hasIllustration()
	{
		return !illustrationFilename.isEmpty();
	}

	public String getIllustrationFilename()
	{
		return illustrationFilename;
	}

	public void setIllustrationFilename(String illustrationFilename)
	{
		this.illustrationFilename = illustrationFilename;
	}

	public boolean hasAnimation()
	{
		return animation != null;
	}

	public PageMetrics getAnimation()
	{
		return animation;
	}

	public void setAnimation(PageMetrics animation)
	{
		this.animation = animation;
	}

	public boolean hasAudio()
	{
		return getAudioSegment() != null;
	}

	public AudioSegment getAudioSegment()
	{
		return book != null ? book.getAudioSegment(this) : null;
	}

	/**
	 * The id of the first verse when the chapter is navigated by sections, else "".
	 */
	public String getStartId()
	{
		return startId;
	}

	public List<String> getVerseIds()
	{
		return verseIds;
	}

	public String getPreviousVerseId(String id)
	{
		int i = verseIds.indexOf(id);
		return i > 0 ? verseIds.get(i - 1) : "";
	}

	/**
	 * The start id of the section holding the verse, or "" when the verse or its section is unknown.
	 */
	public String findStartId(String id, ReferenceFormat format)
	{
		String start = "";
		for (String verseId : verseIds)
		{
			if (sectionStartIds.contains(verseId))
				start = verseId;
			if (verseId.equals(id))
				return start;
		}
		return "";
	}

	public String findNextStartId(String id, ReferenceFormat format)
	{
		int i = verseIds.indexOf(id);
		if (i >= 0)
		{
			for (String verseId : verseIds.subList(i + 1, verseIds.size()))
			{
				if (sectionStartIds.contains(verseId))
					return verseId;
			}
		}
		return "";
	}

	public String findLastStartId(ReferenceFormat format)
	{
		return sectionStartIds.isEmpty() ? "" : sectionStartIds.get(sectionStartIds.size() - 1);
	}

	boolean hasContent()
	{
		return !elements.isEmpty();
	}
}
