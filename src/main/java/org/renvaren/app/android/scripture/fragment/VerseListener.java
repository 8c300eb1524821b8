/*
 * Called with a verse id when a 'V-' link is tapped in the chapter.
 */
package org.renvaren.app.android.scripture.fragment;

public interface VerseListener {
	public void onVerseSelected(String guid);
}
