package org.renvaren.app.android.common.components;

import android.text.Editable;
import android.text.Selection;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

/**
 * Undo and redo for a TextView, recorded by a watcher that is registered in the constructor.
 */
public class EditHistory
{
	boolean restoring = false;

	/** The text view being tracked. */
	private TextView textView;

	/** The history of edit operations. */
	EditHistoryStack history;

	/** Listen for changes to the text. */
	private TextChangeWatcher watcher;

	/**
	 * Creates a new edit history for the given text view.
	 */
	public EditHistory(TextView textView)
	{
		this.textView = textView;
		this.history = new EditHistoryStack(this);
		this.watcher = new TextChangeWatcher(this);
		this.textView.addTextChangedListener(this.watcher);
	}

	public void clear()
	{
		this.history.clear();
	}

	public boolean canUndo()
	{
		return this.history.position > 0;
	}

	public void undo()
	{
		TextEdit edit = history.undo();
		if (edit == null)
		{
			return;
		}

		Editable text = textView.getEditableText();
		int start = edit.start;
		// Undo replaces the inserted text with the removed text. For example, start 4 with newText
		// "abc" replaces 4..7 with oldText.
		int end = start + (edit.newText != null ? edit.newText.length() : 0);

		// While restoring is set, the watcher records nothing, so undo and redo never push new
		// entries.
		this.restoring = true;
		text.replace(start, end, edit.oldText);
		this.restoring = false;

		// Remove any underline spans left in the text.
		for (Object o : text.getSpans(0, text.length(), UnderlineSpan.class))
		{
			text.removeSpan(o);
		}

		Selection.setSelection(text,
				edit.oldText == null ? start : start + edit.oldText.length());
	}

	public boolean canRedo()
	{
		return this.history.position < this.history.entries.size();
	}

	public void redo()
	{
		TextEdit edit = history.redo();
		if (edit == null)
		{
			return;
		}

		Editable text = textView.getEditableText();
		int start = edit.start;
		// Redo is the reverse of undo: the span of oldText is replaced by newText.
		int end = start + (edit.oldText != null ? edit.oldText.length() : 0);

		this.restoring = true;
		text.replace(start, end, edit.newText);
		this.restoring = false;

		// Remove any underline spans left in the text.
		for (Object o : text.getSpans(0, text.length(), UnderlineSpan.class))
		{
			text.removeSpan(o);
		}

		Selection.setSelection(text,
				edit.newText == null ? start : start + edit.newText.length());
	}
}
