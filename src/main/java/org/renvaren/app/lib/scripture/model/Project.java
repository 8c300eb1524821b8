package org.renvaren.app.lib.scripture.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.lib.common.ContentProvider;
import org.renvaren.app.lib.common.app.AudioFile;
import org.renvaren.app.lib.common.app.Source;
import org.renvaren.app.lib.common.config.ImageLocation;
import org.renvaren.app.lib.common.config.ScreenOrientation;
import org.renvaren.app.lib.common.model.SearchOptions;
import org.renvaren.app.lib.common.search.SearchSession;
import org.renvaren.app.lib.common.source.ContentReader;
import org.renvaren.app.lib.scripture.config.AppConfig;
import org.renvaren.app.lib.scripture.contents.Contents;

/**
 * The loaded publication: its configuration, book collections, contents and topics, the audio files
 * with their sources, and the reading state (current book, chapter and verse, editing, search). A
 * null current chapter means the introduction.
 */
public class Project implements ContentProvider
{
	private AppConfig config = new AppConfig();
	private final List<BookCollection> bookCollections = new ArrayList<BookCollection>();
	private final List<BookCollection> displayedCollections = new ArrayList<BookCollection>();
	private boolean externalFiles;
	private boolean readOnly;
	private String aboutText = "";
	private Contents contents = new Contents();
	private final TopicList topicList = new TopicList();
	private final Map<String, AudioFile> audioFiles = new HashMap<String, AudioFile>();
	private final Map<AudioFile, Source> audioSources = new HashMap<AudioFile, Source>();
	private String startVerse = "";
	private boolean autoAdvance = true;
	private boolean continuousPlay = true;
	private boolean swipeDisabled;
	private boolean backButton;

	private Book currentBook;
	private Chapter currentChapter;
	private String currentVerseId = "";
	private final ProjectState state = new ProjectState();
	private boolean editing;
	private Chapter editChapter;

	private SearchOptions searchOptions;
	private SearchSession currentSearch;
	private final List<SearchResult> searchResults = new ArrayList<SearchResult>();
	private boolean searchActive;
	private boolean searchComplete;

	public AppConfig getConfig()
	{
		return config;
	}

	public boolean isConfigLoaded()
	{
		return !bookCollections.isEmpty();
	}

	public boolean hasContent()
	{
		return !bookCollections.isEmpty();
	}

	/**
	 * Empties the project for a fresh load: a new configuration, no books, contents, topics, audio
	 * or reading state.
	 */
	public void clear()
	{
		config = new AppConfig();
		bookCollections.clear();
		displayedCollections.clear();
		aboutText = "";
		contents = new Contents();
		topicList.clear();
		audioFiles.clear();
		audioSources.clear();
		currentBook = null;
		currentChapter = null;
		currentVerseId = "";
		editing = false;
		editChapter = null;
		resetSearch();
	}

	public boolean hasExternalFiles()
	{
		return externalFiles;
	}

	public void setAboutText(String aboutText)
	{
		this.aboutText = aboutText;
	}

	public ContentReader getReader()
	{
		return new ContentReader()
		{
			public String read()
			{
				return aboutText;
			}
		};
	}

	public List<BookCollection> getBookCollections()
	{
		return bookCollections;
	}

	public List<BookCollection> getDisplayedCollections()
	{
		return displayedCollections;
	}

	/**
	 * The main collection (the first one), or null before loading.
	 */
	public BookCollection getBookCollection()
	{
		return bookCollections.isEmpty() ? null : bookCollections.get(0);
	}

	public BookCollection getBookCollection(String collectionId)
	{
		for (BookCollection collection : bookCollections)
		{
			if (collection.getId().equals(collectionId))
				return collection;
		}
		return null;
	}

	public BookCollection getBookCollection(Book book)
	{
		for (BookCollection collection : bookCollections)
		{
			if (collection.getBooks().contains(book))
				return collection;
		}
		return null;
	}

	/**
	 * The chapters shown for a book: without empty ones when "hide-empty-chapters" is on.
	 */
	public List<Chapter> getChapters(Book book)
	{
		return config.hasFeature("hide-empty-chapters") ? book.getNonEmptyChapters() : book.getChapters();
	}

	/**
	 * Readies a loaded book for display: its chapters know their book and position again.
	 */
	public void prepareBook(Book book)
	{
		book.linkChapters();
	}

	public Book getCurrentBook()
	{
		return currentBook;
	}

	public void setCurrentBook(Book currentBook)
	{
		this.currentBook = currentBook;
	}

	public Chapter getCurrentChapter()
	{
		return currentChapter;
	}

	/**
	 * Also remembers the chapter number in the current book.
	 */
	public void setCurrentChapter(Chapter currentChapter)
	{
		this.currentChapter = currentChapter;
		if (currentBook != null && currentChapter != null)
			currentBook.setCurrentChapter(currentChapter.getNumber());
	}

	public String getCurrentVerseId()
	{
		return currentVerseId;
	}

	public void setCurrentVerseId(String currentVerseId)
	{
		this.currentVerseId = currentVerseId;
	}

	public ProjectState getState()
	{
		return state;
	}

	public boolean isEditing()
	{
		return editing;
	}

	/**
	 * Starting to edit makes the current chapter (null: the introduction) the edit chapter.
	 */
	public void setEditing(boolean editing)
	{
		this.editing = editing;
		editChapter = editing ? currentChapter : null;
	}

	public Chapter getEditChapter()
	{
		return editChapter;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	/**
	 * Stores the options of a new search, which becomes the current, active one.
	 */
	public void setSearchOptions(SearchOptions searchOptions)
	{
		this.searchOptions = searchOptions;
		currentSearch = new SearchSession(searchOptions.getText());
		searchActive = true;
		searchComplete = false;
	}

	public SearchOptions getSearchOptions()
	{
		return searchOptions;
	}

	public void clearSearchResults()
	{
		searchResults.clear();
	}

	public List<SearchResult> getSearchResults()
	{
		return searchResults;
	}

	public boolean isSearchActive()
	{
		return searchActive;
	}

	public boolean isSearchComplete()
	{
		return searchComplete;
	}

	public void setSearchComplete(boolean searchComplete)
	{
		this.searchComplete = searchComplete;
	}

	public SearchSession getCurrentSearch()
	{
		return currentSearch;
	}

	public void resetSearch()
	{
		searchOptions = null;
		currentSearch = null;
		searchResults.clear();
		searchActive = false;
		searchComplete = false;
	}

	public Contents getContents()
	{
		return contents;
	}

	public boolean hasContents()
	{
		return contents.getRootItem() != null;
	}

	public TopicList getTopicList()
	{
		return topicList;
	}

	/**
	 * True when the configuration has a border image for any place of the page.
	 */
	public boolean hasBorderImages(Book book, Chapter chapter)
	{
		for (ImageLocation location : ImageLocation.values())
		{
			for (ScreenOrientation orientation : ScreenOrientation.values())
			{
				if (config.getBorderImages().getImage(location, orientation) != null)
					return true;
			}
		}
		return false;
	}

	public boolean isSwipeDisabled()
	{
		return swipeDisabled;
	}

	public void setSwipeDisabled(boolean swipeDisabled)
	{
		this.swipeDisabled = swipeDisabled;
	}

	public boolean hasBackButton()
	{
		return backButton;
	}

	/**
	 * Registers an audio file under its id, with the source it comes from.
	 */
	public void addAudioFile(String id, AudioFile file, Source source)
	{
		audioFiles.put(id, file);
		audioSources.put(file, source);
	}

	public AudioFile getAudioFile(String id)
	{
		return audioFiles.get(id);
	}

	public Source getAudioSource(AudioFile file)
	{
		return audioSources.get(file);
	}

	public boolean hasStartVerse()
	{
		return !startVerse.isEmpty();
	}

	public String getStartVerse()
	{
		return startVerse;
	}

	public void setStartVerse(String startVerse)
	{
		this.startVerse = startVerse;
	}

	public boolean isAutoAdvance(Book book)
	{
		return autoAdvance;
	}

	public void setAutoAdvance(boolean autoAdvance)
	{
		this.autoAdvance = autoAdvance;
	}

	public boolean isContinuousPlay(Book book)
	{
		return continuousPlay;
	}

	public void setContinuousPlay(boolean continuousPlay)
	{
		this.continuousPlay = continuousPlay;
	}
}
