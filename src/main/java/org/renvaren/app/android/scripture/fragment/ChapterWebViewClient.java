/*
 * Reacts to the chapter web page. When a page finishes loading, it injects the prompt bridge for
 * legacy web views and reports the load to the fragment. For the project's current chapter it then
 * highlights or scrolls to a verse and may start an audio search. Tapped links are routed by the
 * prefix of the URL's last path segment to the fragment's listeners, while web, mail and phone
 * links go to other apps. buildBridgeScript pairs with JsPromptClient through the shared prompt
 * marker.
 */
package org.renvaren.app.android.scripture.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

import org.renvaren.app.android.scripture.audio.AudioSearchTask;
import org.renvaren.app.android.scripture.audio.PlaybackState;
import org.renvaren.app.lib.common.app.SourceType;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Reference;

public class ChapterWebViewClient extends WebViewClient {
	final ChapterFragment chapter;
	private String promptMarker;
	private String objectName;
	private Object bridge;

	public ChapterWebViewClient(ChapterFragment chapterFragment, Object bridge, String objectName, String promptMarker) {
		this.chapter = chapterFragment;
		this.bridge = bridge;
		this.objectName = objectName;
		this.promptMarker = promptMarker;
	}

	/**
	 * Runs only for legacy web views: it defines the bridge object first and then calls the page's
	 * android_init().
	 */
	private void injectScripts(WebView webView) {
		if (chapter.legacyWebView) {
			webView.loadUrl("javascript: " + buildBridgeScript());
			webView.loadUrl("javascript: android_init();");
		}
	}

	private void startAudioSearch() {
		// search for the book's audio once, and only while no audio is playing
		Book book = chapter.getCurrentBook();
		// Search runs only while playback is off, for a book with audio that has at least one of
		// the three source types and has not been searched before. The flag is set before the task
		// starts, so later page loads of the same book skip the search.
		if (chapter.getPlayMode() == PlaybackState.OFF && book.hasAudio()
				&& !book.getProperties().getBoolean("searched-for-audio", false)
				&& (book.hasAudioSource(SourceType.FCBH) || book.hasAudioSource(SourceType.DOWNLOAD)
				|| book.hasAudioSource(SourceType.FOLDER))) {
			chapter.getCurrentBook().getProperties().setBoolean("searched-for-audio", true);
			chapter.audioSearchTask = new AudioSearchTask();
			chapter.audioSearchTask.setProject(chapter.getProject());
			chapter.audioSearchTask.setLibrary(chapter.getProject());
			chapter.audioSearchTask.setBook(book);
			chapter.audioSearchTask.execute();
		}
	}

	/**
	 * Reads the highlighting background colour from the style config, and it may be empty.
	 */
	private String getHighlightColor() {
		return this.chapter.getConfig().getStyleValue("highlighting", "background-color");
	}

	/**
	 * Builds a script defining a JavaScript object whose functions forward
	 * calls to the bridge object's methods through prompt().
	 */
	public String buildBridgeScript() {
		// Returns an empty string for non-legacy web views. Each public method of the bridge,
		// including those inherited from Object, becomes a function that calls _gbFix with its
		// name. For example, objectName.foo(3) sends the marker followed by
		// {"name":"foo","len":1,"args":["3"]} and returns the reply's result field.
		StringBuilder script = new StringBuilder();
		if (chapter.legacyWebView) {
			Method[] methods = bridge.getClass().getMethods();
			script.append("var " + objectName + " = { ");
			script.append(" _gbFix: function(fxname, xargs) {"
					+ " var args = new Array(); for (var i = 0; i < xargs.length; i++) { args.push(xargs[i].toString()); }; "
					+ "var data = { name: fxname, len: args.length, args: args }; "
					+ "var json = JSON.stringify(data); "
					+ "var res = prompt('" + promptMarker + "' + json); "
					+ "return JSON.parse(res)['result']; }};");

			for (Method method : methods) {
				script.append(objectName + "." + method.getName() + " = function() { return this._gbFix('"
						+ method.getName() + "', arguments); };");
			}
		}
		return script.toString();
	}

	/**
	 * Every page reaches onChapterLoaded, but only the page of the project's current chapter goes
	 * on to restore a verse position and search for audio.
	 */
	@Override
	public void onPageFinished(WebView webView, String url) {
		injectScripts(webView);
		chapter.onChapterLoaded();
		if (chapter.currentSection == chapter.getProject().getCurrentChapter()) {
			chapter.pageLoadedListener.onContentReady();
			String guid;
			// A saved position takes precedence over the project's current verse. With an empty
			// id, no verse is touched, but the audio search still runs.
			if (chapter.savedPositionId == null) {
				guid = chapter.getProject().getCurrentVerseId();
			} else {
				guid = chapter.savedPositionId;
			}

			if (StringUtils.isNotEmpty(guid)) {
				// A pending highlight colours the verse and clears the flag, so the next load
				// scrolls instead. The fade from highlight to background runs only when a colour
				// is set.
				if (chapter.getProject().getState().isHighlightPending()) {
					String color = getHighlightColor();
					chapter.colorVerse(guid, color, 1);
					chapter.getProject().getState().setHighlightPending(false); // reset highlighting
					if (StringUtils.isNotEmpty(color)) {
						String bgcolor = chapter.getConfig().getBackgroundColor();
						chapter.fadeVerse(guid, color, bgcolor, "");
					}
				} else {
					chapter.scrollToVerse(guid);
				}
			}
			startAudioSearch();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only the text after the last '/' is matched. For example, '.../F-3' shows footnote 3 of
		// the current range. The numeric prefixes go through parseInt, which throws on a
		// non-number. Prefixes are checked before the web schemes, so a web URL whose last segment
		// starts with one of these prefixes is handled in the app.
		int n = url.lastIndexOf("/");
		String local = url;
		if (n >= 0)
			local = local.substring(n + 1);
		if (local.startsWith("A-")) {
			String guid = local.substring(2);
			chapter.audioEventListener.seekToVerse(guid);
		} else if (local.startsWith("F-")) {
			int index = Integer.parseInt(local.substring(2));
			chapter.popupLinkListener.onShowFootnote(index, chapter.getCurrentRange());
		} else if (local.startsWith("G-")) {
			int index = Integer.parseInt(local.substring(2));
			chapter.popupLinkListener.onShowGlossary(index);
		} else if (local.startsWith("I-")) {
			int index = Integer.parseInt(local.substring(2));
			chapter.popupLinkListener.onShowIllustration(index, chapter.getCurrentRange());
		} else if (local.startsWith("X-")) {
			int index = Integer.parseInt(local.substring(2));
			chapter.popupLinkListener.onShowCrossReference(index, chapter.getCurrentRange());
		} else if (local.startsWith("R-")) {
			int index = Integer.parseInt(local.substring(2));
			Reference r = chapter.getCurrentRange().getReference(index);
			chapter.popupLinkListener.onOpenReference(r, 0);
		} else if (local.startsWith("V-")) {
			String guid = local.substring(2);
			chapter.verseSelectedListener.onVerseSelected(guid);
		} else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("mailto:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			try {
				chapter.getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no app on the device opens the link
			}
		} else if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(url));
			chapter.getActivity().startActivity(intent);
		}

		// the tap that followed the link is not handled as a single tap
		chapter.linkFollowed = true;
		// Every link returns true, so the web view never loads one itself, including links that
		// match no case.
		return true;
	}
}
