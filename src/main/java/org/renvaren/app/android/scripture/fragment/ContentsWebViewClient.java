/*
 * Forwards page-finished events to the fragment's ContentsMenuListener and every link tap to
 * ContentsFragment.handleLink, whose true result stops the web view loading it.
 */
package org.renvaren.app.android.scripture.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ContentsWebViewClient extends WebViewClient {
	final ContentsFragment contents;

	ContentsWebViewClient(ContentsFragment frag) {
		this.contents = frag;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		contents.listener.onContentsLoaded();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return contents.handleLink(url);
	}
}
