package org.renvaren.app.lib.scripture.model;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.app.Source;
import org.renvaren.app.lib.common.app.SourceType;
import org.renvaren.app.lib.common.resources.ResourceFile;

/**
 * A book of a collection: identity and file, the USFM header, title and introduction, the chapters,
 * the audio segments and sources, layout flags, the chapter last shown and per-book settings.
 * Chapters are added with addChapter so they know their book and position.
 */
public class Book
{
	private final String id;
	private String name = "";
	private String abbreviation = "";
	private String filename = "";
	private BookFormat format = BookFormat.SFM;
	private final List<ResourceFile> linkedFiles = new ArrayList<ResourceFile>();
	private String audioBookId;
	private boolean loaded;
	private final List<Marker> headerMarkers = new ArrayList<Marker>();
	private final List<Marker> titleMarkers = new ArrayList<Marker>();
	private Chapter introduction;
	private final List<Chapter> chapters = new ArrayList<Chapter>();
	private int currentChapter;
	private final List<AudioSegment> audioSegments = new ArrayList<AudioSegment>();
	private final List<Source> audioSources = new ArrayList<Source>();
	private boolean wholeBookAudio;
	private boolean continuousAudio;
	private boolean fullScreen;
	private boolean hideActionBar;
	private boolean pictureLayout;
	private final PropertyMap settings = new PropertyMap();
	private final PropertyMap properties = new PropertyMap();

	public Book(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAbbreviation()
	{
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation)
	{
		this.abbreviation = abbreviation;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public BookFormat getFormat()
	{
		return format;
	}

	public void setFormat(BookFormat format)
	{
		this.format = format;
	}

	public boolean hasLinkedFiles()
	{
		return !linkedFiles.isEmpty();
	}

	public List<ResourceFile> getLinkedFiles()
	{
		return linkedFiles;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void setLoaded()
	{
		loaded = true;
	}

	/**
	 * Drops the content read from the book file: header, title, introduction and chapters.
	 */
	public void unload()
	{
		headerMarkers.clear();
		titleMarkers.clear();
		introduction = null;
		chapters.clear();
		loaded = false;
	}

	/**
	 * Forgets the chapter last shown.
	 */
	public void reset()
	{
		currentChapter = 0;
	}

	public List<Marker> getHeaderMarkers()
	{
		return headerMarkers;
	}

	public List<Marker> getTitleMarkers()
	{
		return titleMarkers;
	}

	public boolean hasIntroduction()
	{
		return introduction != null;
	}

	public Chapter getIntroduction()
	{
		return introduction;
	}

	public void setIntroduction(Chapter introduction)
	{
		this.introduction = introduction;
		if (introduction != null)
		{
			introduction.book = this;
			introduction.introduction = true;
		}
	}

	public void addChapter(Chapter chapter)
	{
		chapter.book = this;
		chapter.index = chapters.size();
		chapters.add(chapter);
	}

	/**
	 * Points the chapters at this book and their positions again, after the list was changed
	 * directly.
	 */
	void linkChapters()
	{
		for (int i = 0; i < chapters.size(); i++)
		{
			chapters.get(i).book = this;
			chapters.get(i).index = i;
		}
		setIntroduction(introduction);
	}

	public List<Chapter> getChapters()
	{
		return chapters;
	}

	public List<Chapter> getNonEmptyChapters()
	{
		List<Chapter> result = new ArrayList<Chapter>();
		for (Chapter chapter : chapters)
		{
			if (chapter.hasContent())
				result.add(chapter);
		}
		return result;
	}

	public Chapter getChapter(int number)
	{
		for (Chapter chapter : chapters)
		{
			if (chapter.getNumber() == number)
				return chapter;
		}
		return null;
	}

	/**
	 * The chapter for a chapter id of the audio server, which is the chapter number as text.
	 */
	public Chapter getChapter(String chapterId)
	{
		return getChapter(Reference.leadingNumber(chapterId));
	}

	public boolean hasChapter(int number)
	{
		return getChapter(number) != null;
	}

	public Chapter getFirstChapter()
	{
		return chapters.isEmpty() ? null : chapters.get(0);
	}

	public Chapter getPreviousChapter(Chapter chapter)
	{
		int i = chapters.indexOf(chapter);
		return i > 0 ? chapters.get(i - 1) : null;
	}

	public static boolean hasCurrentChapter(Book book)
	{
		return book.currentChapter > 0;
	}

	public int getCurrentChapter()
	{
		return currentChapter;
	}

	public void setCurrentChapter(int currentChapter)
	{
		this.currentChapter = currentChapter;
	}

	public boolean hasAudio()
	{
		return !audioSegments.isEmpty();
	}

	public List<Source> getAudioSources()
	{
		return audioSources;
	}

	public boolean hasAudioSource(SourceType type)
	{
		for (Source source : audioSources)
		{
			if (source.getType() == type)
				return true;
		}
		return false;
	}

	public String getAudioBookId()
	{
		return audioBookId != null ? audioBookId : id;
	}

	public List<AudioSegment> getAudioSegments()
	{
		return audioSegments;
	}

	/**
	 * The chapter's segment; with whole-book audio the one book segment. Null when there is none.
	 */
	public AudioSegment getAudioSegment(Chapter chapter)
	{
		if (chapter != null)
		{
			for (AudioSegment segment : audioSegments)
			{
				if (wholeBookAudio || segment.getChapterNumber() == chapter.getNumber())
					return segment;
			}
		}
		return null;
	}

	public static boolean isWholeBookAudio(Book book)
	{
		return book != null && book.wholeBookAudio;
	}

	public void setWholeBookAudio(boolean wholeBookAudio)
	{
		this.wholeBookAudio = wholeBookAudio;
	}

	public boolean hasContinuousAudio()
	{
		return continuousAudio;
	}

	public void setContinuousAudio(boolean continuousAudio)
	{
		this.continuousAudio = continuousAudio;
	}

	/**
	 * The book's audio length in ms: the whole-book segment, or the chapter segments in a row.
	 */
	public int getDuration()
	{
		int duration = 0;
		for (AudioSegment segment : audioSegments)
		{
			duration += segment.getLength();
		}
		return duration;
	}

	/**
	 * Where a chapter starts within the book's audio, in ms.
	 */
	public int getChapterStartTime(int chapterNumber)
	{
		int start = 0;
		if (wholeBookAudio)
		{
			Verse verse = audioSegments.isEmpty() ? null : audioSegments.get(0).getVerses().findByChapter(chapterNumber);
			start = verse != null ? verse.getStartTime() : 0;
		}
		else
		{
			for (AudioSegment segment : audioSegments)
			{
				if (segment.getChapterNumber() < chapterNumber)
					start += segment.getLength();
			}
		}
		return start;
	}

	/**
	 * The number of the chapter playing at a position of the book's audio, in ms.
	 */
	public int getChapterNumberAt(int position)
	{
		int chapterNumber = 0;
		if (wholeBookAudio)
		{
			Verse verse = audioSegments.isEmpty() ? null : audioSegments.get(0).getVerses().findAtTime(position);
			chapterNumber = verse != null ? verse.getChapterNumber() : 0;
		}
		else
		{
			int end = 0;
			for (AudioSegment segment : audioSegments)
			{
				chapterNumber = segment.getChapterNumber();
				end += segment.getLength();
				if (position < end)
					break;
			}
		}
		return chapterNumber;
	}

	public boolean isFullScreenBook()
	{
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen)
	{
		this.fullScreen = fullScreen;
	}

	public boolean canHideActionBar()
	{
		return hideActionBar;
	}

	public void setHideActionBar(boolean hideActionBar)
	{
		this.hideActionBar = hideActionBar;
	}

	public static boolean usesPictureLayout(Book book)
	{
		return book != null && book.pictureLayout;
	}

	public void setPictureLayout(boolean pictureLayout)
	{
		this.pictureLayout = pictureLayout;
	}

	/**
	 * Per-book configuration values, e.g. "lock-orientation".
	 */
	public PropertyMap getSettings()
	{
		return settings;
	}

	/**
	 * Runtime flags, e.g. "searched-for-audio".
	 */
	public PropertyMap getProperties()
	{
		return properties;
	}
}
