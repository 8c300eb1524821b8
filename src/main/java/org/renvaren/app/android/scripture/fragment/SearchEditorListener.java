/*
 * Starts a search when the keyboard's search action fires in the entry field; any other action
 * returns false, so it is left unhandled for the default editor behaviour.
 */
package org.renvaren.app.android.scripture.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorListener implements TextView.OnEditorActionListener
{
	final SearchFragment owner;
	
	SearchEditorListener(SearchFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH)
		{
			owner.performSearch();
			handled = true;
		}
		return handled;
	}
}
