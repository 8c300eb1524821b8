package org.renvaren.app.android.common.components;

import java.util.LinkedList;

/**
 * Entries before position can be undone. Entries from position onward can be redone.
 */
final class EditHistoryStack
{
	/** The entries in this history. */
	final LinkedList<TextEdit> entries;

	/** This stack's owner. */
	final EditHistory owner;

	/** The current position in this history. */
	int position;

	/** Maximum size for which the stack should be allowed to grow. */
	private int limit = -1;

	EditHistoryStack(EditHistory owner)
	{
		this.owner = owner;
		this.position = 0;
		this.limit = -1;
		this.entries = new LinkedList<TextEdit>();
	}

	/**
	 * Sets the history stack to its initial state without any items.
	 */
	final void clear()
	{
		this.position = 0;
		this.entries.clear();
	}

	/**
	 * Adds an edit event to the history list, dropping any entries after the
	 * current position.
	 */
	final void push(TextEdit edit)
	{
		// A new edit after an undo drops the redo entries. For example, 5 entries at position 3
		// keep 3 before the add.
		while (this.entries.size() > this.position)
		{
			entries.removeLast();
		}
		entries.add(edit);
		this.position++;

		// In case we were set to limit the history stack size, this is where
		// we do it
		if (this.limit >= 0)
		{
			this.trim();
		}
	}

	/**
	 * Removes the oldest entries while the history is larger than its limit.
	 */
	private void trim()
	{
		// With limit at -1, as set in the constructor, push never trims. Otherwise the oldest
		// entries go first.
		while (this.entries.size() > this.limit)
		{
			this.entries.removeFirst();
			this.position--;
		}
		if (this.position < 0)
		{
			this.position = 0;
		}
	}

	/**
	 * Gets the edit event to be undone.
	 * @return Returns the edit event to be undone.
	 */
	final TextEdit undo()
	{
		if (this.position == 0)
		{
			return null;
		}
		this.position--;
		return entries.get(this.position);
	}

	/**
	 * Gets the edit event to be redone.
	 * @return Returns the edit event to be redone.
	 */
	final TextEdit redo()
	{
		if (this.position >= entries.size())
		{
			return null;
		}
		TextEdit next = entries.get(this.position);
		this.position++;
		return next;
	}
}
