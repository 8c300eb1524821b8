/*
 * Routes a click on the progress button to SearchFragment.cancelSearch, which returns to the entry
 * view.
 */
package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class CancelButtonListener implements View.OnClickListener
{
	final SearchFragment owner;
	
	CancelButtonListener(SearchFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.cancelSearch();
	}
}
