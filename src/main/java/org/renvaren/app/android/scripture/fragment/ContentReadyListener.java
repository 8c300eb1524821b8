/*
 * Notified by ChapterWebViewClient when the project's current chapter page has finished loading.
 */
package org.renvaren.app.android.scripture.fragment;

public interface ContentReadyListener {
	public void onContentReady();
}
