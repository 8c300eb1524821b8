/*
 * Starts a search through SearchFragment.performSearch whenever the search button is clicked.
 */
package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class SearchButtonListener implements View.OnClickListener
{
	final SearchFragment owner;
	
	SearchButtonListener(SearchFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.performSearch();
	}
	
}
