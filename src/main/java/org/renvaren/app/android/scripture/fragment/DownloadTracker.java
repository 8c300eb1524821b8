package org.renvaren.app.android.scripture.fragment;

import java.util.HashSet;
import java.util.Set;

/**
 * The URLs handed to the DownloadManager and not yet finished, so none is queued twice.
 */
class DownloadTracker {

	private final Set<String> urls = new HashSet<String>();

	boolean contains(String url) {
		return urls.contains(url);
	}

	void add(String url) {
		urls.add(url);
	}

	void remove(String url) {
		urls.remove(url);
	}

	boolean hasDownloads() {
		return !urls.isEmpty();
	}

}
