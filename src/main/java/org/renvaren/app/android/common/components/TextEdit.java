package org.renvaren.app.android.common.components;

/**
 * An edit to a text view.
 */
final class TextEdit
{
	/** Edit history. */
	final EditHistory owner;

	/** Position in text where the edit begins. */
	final int start;

	/** Old text that was removed. */
	final CharSequence oldText;

	/** New text that was inserted. */
	final CharSequence newText;

	/**
	 * Creates a new edit event to be placed on the history stack.
	 * @param start The start position in the text of the change.
	 * @param oldText The old text that was changed.
	 * @param newText The new text the replaced the old.
	 */
	public TextEdit(EditHistory owner, int start, CharSequence oldText,
			CharSequence newText)
	{
		// Either text may be empty, as in a pure insert or a pure delete.
		this.owner = owner;
		this.start = start;
		this.oldText = oldText;
		this.newText = newText;
	}
}
