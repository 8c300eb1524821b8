package org.renvaren.app.android.scripture.popup;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sends the numbered links of the popup HTML (F-, G-, I-, X-, R-) to the listener with the
 * popup's reference list. Every url is reported handled.
 */
class PopupWebViewClient extends WebViewClient
{
	final ReferencePopup popup;

	PopupWebViewClient(ReferencePopup popup)
	{
		this.popup = popup;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		popup.onLinkClicked(url.substring(url.lastIndexOf('/') + 1));
		return true;
	}
}
