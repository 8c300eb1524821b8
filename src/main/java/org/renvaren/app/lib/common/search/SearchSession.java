/*
 * Keeps one search text, set once in the constructor and fixed for the session's life.
 */
package org.renvaren.app.lib.common.search;

/**
 * The current search.
 */
public class SearchSession
{
	private final String searchText;

	public SearchSession(String searchText)
	{
		this.searchText = searchText;
	}

	public String getSearchText()
	{
		return searchText;
	}
}
