/*
 * Scans every book of a project for the saved search options and streams highlighted hits into the
 * results adapter. The task must be given its context, adapter, listener and status views before
 * execute, because both the background scan and the UI-thread callbacks read those fields. In the
 * background it loads the accent rules, compiles the pattern, walks each chapter element, wraps
 * each match in bold and underline tags, clips long text and publishes one SearchResult per
 * matching element. On the UI thread each update adds the result and refreshes the labels, and
 * completion clears the status and notifies the listener.
 */
package org.renvaren.app.android.scripture.fragment;

import android.os.AsyncTask;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.android.scripture.ScriptureState;
import org.renvaren.app.android.scripture.adapter.SearchResultsAdapter;
import org.renvaren.app.lib.common.model.SearchOptions;
import org.renvaren.app.lib.common.model.Settings;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.format.styles.StyleType;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.ChapterElement;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.model.SearchResult;
import org.renvaren.app.lib.scripture.model.Reference;
import org.renvaren.app.lib.scripture.text.TextHelper;

/**
 * The scan runs off the UI thread and publishes each hit. A null result is a status-only update.
 * The loops stop on the flag from setCancelled or once the task is cancelled.
 */
public class SearchTask extends AsyncTask<Void, SearchResult, Void>
{
	private Project searchContext;
	private SearchResultsAdapter adapter;
	private SearchListener listener;
	/**
	 * Volatile because the UI thread sets it while the scan thread reads it.
	 */
	private volatile boolean cancelled = false;
	private TextView statusView;
	private TextView countView;
	private String searchingText;
	private String foundFormat;
	/**
	 * Stays null when the accent setting names no standalone characters to delete.
	 */
	private Pattern ignorePattern = null;
	private List<Replacement> replacements;

	/**
	 * Deletes ignored characters first, then applies each replacement in the order it appears in
	 * the setting, so a later rule sees the output of the earlier ones.
	 */
	private String stripIgnored(String word)
	{
		if (ignorePattern != null)
		{
			Matcher m = ignorePattern.matcher(word);
			word = m.replaceAll("");
		}
		
		// Replace each configured accented character with its base character.
		if (replacements != null)
		{
			for (Replacement rep : replacements)
			{
				word = word.replace(rep.from, rep.to);
			}
		}
		return word;
	}

	private void loadAccentRules()
	{
		Settings settings = searchContext.getConfig().getSettings();
		String prop = settings.getString("search-accents-to-remove");
		String pattern = "(\\S|(?:\\\\u[0-9a-fA-F]{4}))>(\\S|(?:\\\\u[0-9a-fA-F]{4}))";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(prop);
		// A new list on each call, so rules from an earlier load do not pile up.
		replacements = new ArrayList<Replacement>();
		while (m.find())
		{
			String from = m.group(1);
			String to = m.group(2);
			replacements.add(new Replacement(this, from, to));
		}
		
		pattern = "(?<!>)\\\\u[0-9a-fA-F]{4}(?!>)";
		p = Pattern.compile(pattern);
		m = p.matcher(prop);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			sb.append(m.group(0));
		}
		String charsToIgnore = sb.toString();
		if (StringUtils.hasText(charsToIgnore))
		{
			ignorePattern = Pattern.compile("[" + charsToIgnore + "]");
		}
	}
	
	/**
	 * Always returns null, since results leave only through publishProgress. A book that was not
	 * loaded is loaded for the scan and unloaded afterwards, while books already loaded stay
	 * loaded.
	 */
	private List<SearchResult> searchBooks()
	{
		searchingText = searchContext.getConfig().getTranslation("Search_Searching");
		foundFormat = searchContext.getConfig().getTranslation("Search_Number_Found");
		SearchOptions searchOptions = searchContext.getSearchOptions();
		loadAccentRules();
		// Without matching accents the search word is stripped by the same rules as the text.
		String searchPattern = searchOptions.isMatchAccents() ? searchOptions.getPattern() : stripIgnored(searchOptions.getPattern());
		Pattern pattern = Pattern.compile(searchPattern, searchOptions.getPatternFlags());
		TextHelper helper = ScriptureState.INSTANCE.createSplashScreen();
		
		for (Book book : searchContext.getBookCollection().getBooks())
		{
			boolean release = false;
			String bookName = book.getName();
			// Update status.
			publishProgress((SearchResult) null);		

			if (!book.isLoaded())
			{
				ScriptureState.INSTANCE.loadBook(book);
				release = true;
			}
			// shouldStop is checked here and after each element, so a stop request ends the
			// current book's scan within one element.
			for (int iChapter = 0; !shouldStop() && iChapter < book.getChapters().size(); iChapter++)
			{
				Chapter chapter = book.getChapters().get(iChapter);
				// Holds the last verse number seen, so text before a chapter's first verse marker
				// gets an empty verse.
				String verseNum = "";
				for (ChapterElement element : chapter.getElements())
				{
					boolean include = false;
					EnumSet<StyleType> styles = searchContext.getConfig().getStyleSheet().getStyleTypes(element.getStyleName());
					if (styles.contains(StyleType.VERSE_NUMBER))
						verseNum = element.getText();
					// Section headings and comments are never searched; every other element
					// follows its own searchable flag.
					if (styles.contains(StyleType.SECTION_HEADING) || styles.contains(StyleType.COMMENT))
						include = false;
					else
						include = element.isSearchable();

					if (include)
					{
						String sourceString = element.getContent();
						sourceString = helper.preprocess(sourceString);
						// Markup is removed and entities decoded before matching, so the pattern
						// only sees plain text.
						sourceString = helper.removeMarkup(sourceString);
						sourceString = helper.normalizeWhitespace(sourceString);
						sourceString = helper.decodeEntities(sourceString);
						
						if (!searchOptions.isMatchAccents())
						{
							sourceString = stripIgnored(sourceString);
						}
						Matcher m = pattern.matcher(sourceString);
						// The buffer is created only on the first match, so an element with no
						// match publishes nothing.
						StringBuffer sb = null;
						while (m.find())
						{
							if (sb == null)
								sb = new StringBuffer(sourceString.length());
							// In whole-word mode the boundary groups go back outside the tags, so
							// the spaces and punctuation around the word are kept;
							// quoteReplacement stops a $ or \ in the text from being read as a
							// group reference.
							String replaceString = Matcher.quoteReplacement(searchOptions.isWholeWords() ? m.group(1) + "<b><u>" + m.group(2) + "</u></b>" + m.group(3) : "<b><u>" + m.group(1) + "</u></b>");
							
							m.appendReplacement(sb, replaceString);
							searchOptions.incrementMatchCount();
						}
						if (sb != null)
						{
							m.appendTail(sb);
							sourceString = sb.toString();
							
							sourceString = helper.encodeForDisplay(sourceString);
							
							// Clip the line so that the found matches are visible
							if (sourceString.length() > 100)
							{
								// Text over 100 characters is cut back to the sentences that hold
								// the highlights: start moves past the nearest . ? or ! before the
								// first opening tag, and end stops after the first one following
								// the last closing tag. Example: in "A b. C love d. E f." only " C
								// love d." with its tags is kept.
								int highlightStart = sourceString.indexOf("<b><u>");
								int highlightEnd = sourceString.lastIndexOf("</u></b>") + "</u></b>".length() - 1;
								int start = 0;
								int end = sourceString.length();
								for (int i = highlightStart; i > 0; i--)
									if (".?!".indexOf(sourceString.charAt(i)) >= 0)
									{
										start = i + 1;
										break;
									}
								for (int i = highlightEnd; i < sourceString.length() - 1; i++)
									if (".?!".indexOf(sourceString.charAt(i)) >= 0)
									{
										end = i + 1;
										break;
								}
								sourceString = sourceString.substring(start, end);								
							}
							// The reference uses the book id, the chapter number and the last
							// verse number seen.
							Reference reference = new Reference(book.getId(), chapter.getNumber(), verseNum);
							SearchResult result = new SearchResult(reference, sourceString);
							publishProgress(result);
						}
					}
					if (shouldStop())
						break;
				}
				if (shouldStop())
					break;
			}
			if (release)
				book.unload();
		}
		return null;
	}
	
	/**
	 * Also refreshes the count label from the live match count; either view may be null.
	 */
	private void showStatus(String message)
	{
		if (statusView != null)
			statusView.setText(message);
		if (countView != null)
		{
			String countText = String.format(foundFormat, searchContext.getSearchOptions().getMatchCount());
			countView.setText(countText);
		}
	}
	
	protected Void doInBackground(Void... params)
	{
		searchBooks();
		return null;
	}
	
	public void setStatusViews(TextView statusView, TextView countView)
	{
		this.statusView = statusView;
		this.countView = countView;
	}
	
	/**
	 * Runs on the UI thread, which is why the adapter and the labels are touched only from here
	 * and from onPostExecute.
	 */
	protected void onProgressUpdate(SearchResult... progress)
	{
		addResult(progress);
	}
	
	/**
	 * AsyncTask skips this after cancel(true) from cancelSearch, but a stop through setCancelled
	 * still reaches it.
	 */
	protected void onPostExecute(Void result)
	{
		showResults(result);
	}

	/**
	 * Clears the status text and tells the listener that the search has finished.
	 * @param v
	 */
	protected void showResults(Void v)
	{
		showStatus("");
		listener.onSearchFinished();
	}
	
	public void setAdapter(SearchResultsAdapter adapter)
	{
		this.adapter = adapter;
	}

	public void setListener(SearchListener listener)
	{
		this.listener = listener;
	}

	public void setSearchContext(Project searchContext)
	{
		this.searchContext = searchContext;
	}

	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}

	/**
	 * This method adds a discovered match (search result) into the list to be displayed.
	 * @param results
	 */
	protected void addResult(SearchResult... results)
	{
		// Only the first element is read, as searchBooks publishes one result per call.
		if (results != null && results[0] != null)
		{
			adapter.add(results[0]);
			// Notify the listener when the first result has been added to the list.
			if (adapter.getCount() == 1)
				listener.onFirstResult();
		}
		showStatus(searchingText);
	}

	/**
	 * Combines the flag that ResultClickListener sets with the AsyncTask cancellation that
	 * cancelSearch requests.
	 */
	public boolean shouldStop()
	{
		return cancelled || isCancelled();
	}
}
