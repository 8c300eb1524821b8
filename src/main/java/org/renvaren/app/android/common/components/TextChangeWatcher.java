package org.renvaren.app.android.common.components;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text change listener to track edits.
 */
final class TextChangeWatcher implements TextWatcher
{
	/** The edit history that receives the edits. */
	final EditHistory owner;

	/** Old text in a transaction. */
	private CharSequence beforeText;

	/** New text in a transaction. */
	private CharSequence afterText;

	/**
	 * Creates a new edit watcher to be added to a text view. When the text view
	 * has an edit, it gets notified through the watcher.
	 * @param owner The edit history on which the edit event will be pushed.
	 */
	TextChangeWatcher(EditHistory owner)
	{
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// We don't need this function, but we need to implement it anyway for
		// the TextWatcher interface.
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		if (!this.owner.restoring)
		{
			// Captured here because the removed text is gone by onTextChanged. For example,
			// replacing 2 characters at 5 stores characters 5..7.
			beforeText = s.subSequence(start, start + count);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (!this.owner.restoring)
		{
			// Every change, even a single keystroke, becomes its own entry, pairing the text
			// captured just before with the text now inserted.
			afterText = s.subSequence(start, start + count);
			owner.history
			.push(new TextEdit(owner, start, beforeText, afterText));
		}
	}
}
