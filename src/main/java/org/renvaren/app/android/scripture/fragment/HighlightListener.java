package org.renvaren.app.android.scripture.fragment;

/**
 * Reports a highlight status for the verse identified by guid.
 */
public interface HighlightListener {
	public void onHighlight(String guid, String status);
}
