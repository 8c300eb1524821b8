/*
 * Forwards each text change of a ClearableEditText to its updateClearIcon. The before and after
 * callbacks do nothing.
 */
package org.renvaren.app.android.scripture.components;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the clear icon only while the field holds text.
 */
class ClearTextWatcher implements TextWatcher
{
	final ClearableEditText field;

	ClearTextWatcher(ClearableEditText field)
	{
		this.field = field;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Runs on every change, so the icon follows each insertion and each deletion.
		field.updateClearIcon();
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}
}
