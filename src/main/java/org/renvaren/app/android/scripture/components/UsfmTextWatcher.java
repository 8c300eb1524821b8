package org.renvaren.app.android.scripture.components;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Queues a delayed highlight after each user edit, dropping any highlight still queued. Changes
 * made while the editor rewrites its spans are ignored.
 */
class UsfmTextWatcher implements TextWatcher
{
	final UsfmEditor editor;

	UsfmTextWatcher(UsfmEditor editor)
	{
		this.editor = editor;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		if (editor.watchingChanges)
		{
			editor.cancelPendingHighlight();
			editor.handler.postDelayed(editor.highlightRunnable, editor.delayMs);
		}
	}
}
