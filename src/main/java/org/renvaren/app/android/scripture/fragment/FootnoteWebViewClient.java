/*
 * Routes links tapped inside a footnote popup to the activity's PopupLinkListener by the prefix of
 * the URL's last path segment. Each call carries the dialog's reference list. Numeric suffixes go
 * through parseInt.
 */
package org.renvaren.app.android.scripture.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.renvaren.app.lib.scripture.model.Reference;

public class FootnoteWebViewClient extends WebViewClient {
	final FootnoteDialogFragment dialog;

	protected FootnoteWebViewClient(FootnoteDialogFragment footnoteDialogFragment) {
		this.dialog = footnoteDialogFragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		int n = url.lastIndexOf("/");
		if (n >= 0)
			url = url.substring(n + 1);
		
		if (url.startsWith("F-")) {
			int i = Integer.parseInt(url.substring(2));
			dialog.listener.onShowFootnote(i, dialog.reference);
		}
		else if (url.startsWith("G-")) {
			int i = Integer.parseInt(url.substring(2));
			this.dialog.listener.onShowGlossary(i);
		}
		else if (url.startsWith("I-")) {
			int i = Integer.parseInt(url.substring(2));
			this.dialog.listener.onShowIllustration(i, dialog.reference);
		}
		else if (url.startsWith("R-")) {
			int i = Integer.parseInt(url.substring(2));
			// The index picks from the dialog's reference list, and an index outside it throws.
			// The popup passes stackSize 1, where the chapter passes 0.
			Reference r = this.dialog.getReference().getReferences().get(i);
			
			this.dialog.listener.onOpenReference(r, 1);
		}
		else if (url.startsWith("X-")) {
			int i = Integer.parseInt(url.substring(2));
			this.dialog.listener.onShowCrossReference(i, this.dialog.reference);
		}

		// Returns true for every link, so the web view never navigates.
		return true;
	}
}
