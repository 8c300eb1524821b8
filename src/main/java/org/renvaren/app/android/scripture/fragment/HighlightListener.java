package org.renvaren.app.android.scripture.fragment;

/**
 * Reports the verse a chapter page was scrolled to, with the page's book collection id.
 */
public interface HighlightListener {
	public void onPassageChanged(String scrRef, String collectionId);
}
