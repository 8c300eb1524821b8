package org.renvaren.app.android.scripture.popup;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes a tapped book or chapter of a selector to the popup.
 */
class SelectorClickListener implements AdapterView.OnItemClickListener
{
	final ReferencePopup popup;
	final boolean books;

	SelectorClickListener(ReferencePopup popup, boolean books)
	{
		this.popup = popup;
		this.books = books;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (books)
		{
			popup.onBookChosen(position);
		}
		else
		{
			popup.onChapterChosen(position);
		}
	}
}
