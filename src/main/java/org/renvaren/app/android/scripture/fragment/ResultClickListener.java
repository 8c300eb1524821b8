/*
 * Handles a tap on a search result: it logs the position, raises the running task's stop flag so
 * the scan ends early, and passes the position to the host activity's SearchListener.
 */
package org.renvaren.app.android.scripture.fragment;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ResultClickListener implements AdapterView.OnItemClickListener
{
	final SearchFragment owner;
	
	ResultClickListener(SearchFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
        Log.i("Search Results", "User selected item " + Integer.toString(position));
		if (owner.searchTask != null)
			owner.searchTask.setCancelled(true);
		owner.listener.onResultSelected(position);
	}
}
