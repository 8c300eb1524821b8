package org.renvaren.app.android.scripture.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class ChapterTextWatcher implements TextWatcher {

	final ChapterFragment chapter;
	ChapterTextWatcher(ChapterFragment chapterFragment) {
		chapter = chapterFragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The host redraws its menu, so undo and redo follow the editor's history.
		chapter.textChangedListener.invalidate();
	}

}
