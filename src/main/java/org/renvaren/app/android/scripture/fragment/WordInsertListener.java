package org.renvaren.app.android.scripture.fragment;

import android.view.View;

import org.renvaren.app.android.common.components.ButtonTextView;
import org.renvaren.app.lib.common.util.StringUtils;

class WordInsertListener implements View.OnClickListener
{
	final SearchFragment owner;
	
	WordInsertListener(SearchFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		ButtonTextView wordButton = (ButtonTextView)v;
		int id = wordButton.getId();
		// Button ids are 1-based, so id 1 maps to inputButtons[0]. The value, not the label,
		// replaces the selection, and the cursor lands after it. Example: "abc" with the cursor at
		// 2 and value "xy" gives "abxyc" with the cursor at 4.
		int index = id - 1;
		String value = owner.inputButtons.get(index).getValue();
		value = StringUtils.resolveEscapes(value);
		String searchText = owner.searchEntry.getText().toString(); 
		int pos = owner.searchEntry.getSelectionStart(); 
		String prefix = searchText.substring(0, pos);
		String suffix = searchText.substring(owner.searchEntry.getSelectionEnd());
		owner.searchEntry.setText(prefix + value + suffix);
		owner.searchEntry.setSelection(pos + value.length());
	}
}
