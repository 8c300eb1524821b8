package org.renvaren.app.android.scripture.popup;

import org.renvaren.app.android.scripture.fragment.PopupLinkListener;

/**
 * Callbacks from ReferencePopup: the selectors, plus the links of the popup's HTML (references
 * from a popup come with mode 1).
 */
public interface PopupListener extends PopupLinkListener
{
	/**
	 * The index is into the current book collection's books.
	 */
	void onBookSelected(int bookIndex);

	void onChapterSelected(int chapterNumber);

	void onTextSizeChanged();
}
