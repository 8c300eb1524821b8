package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.PopupWindow;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.components.TouchImageView;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Reference;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Links in a chapter page and in its popups: footnotes, cross references, references, glossary words,
 * verses and illustrations.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest
{
	private static WebView page(AppMainActivity main, String text)
	{
		// The null check skips WebViews that have loaded no HTML yet.
		for (WebView web : AppStartTest.webViews(main.getWindow().getDecorView(), new ArrayList<WebView>())) {
			if (shadowOf(web).getLastLoadDataWithBaseURL() != null
					&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text)) {
				return web;
			}
		}
		return null;
	}

	private static void tap(WebView web, String link)
	{
		// The return value is not checked. The idle runs whatever the link posted.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/" + link);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PopupWindow popup()
	{
		// This returns the most recently created popup even after it is dismissed. The assertSame
		// check below relies on this.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String popupText()
	{
		assertTrue(popup().isShowing());
		// (?s) lets the style pattern span lines, and tags are removed without spaces, so verse
		// numbers run into their text, as in "5The light".
		return shadowOf((WebView) popup().getContentView()).getLastLoadDataWithBaseURL().data.replaceAll("(?s)<style>.*</style>|<[^>]+>", "");
	}

	@Test
	public void chapterLinksShowPopupsOpenPassagesAndTheImageViewer()
	{
		AppMainActivity main = AppStartTest.start();
		WebView genesis = page(main, "At the very start");
		tap(genesis, "F-0");
		assertTrue(popupText().contains("Or: a wind from God"));
		// Back first closes the popup and stays on Genesis.
		main.onBackPressed();
		assertFalse(popup().isShowing());
		assertEquals("Genesis", AppStartTest.label(main, R.id.spnBook));

		tap(genesis, "G-0");
		assertTrue(popupText().startsWith("SpiritThe Spirit of God: God himself"));
		tap(genesis, "R-0");
		assertTrue(popupText().contains("5The light shines in the darkness"));
		// A verse link only sets the session's current verse id.
		tap(genesis, "V-3");
		assertEquals("3", main.getSession().getCurrentVerseId());

		tap(genesis, "I-0");
		Fragment viewer = main.getSupportFragmentManager().findFragmentByTag("ImageViewer");
		assertNotNull(((TouchImageView) viewer.getView()).getDrawable());
		Book book = main.getSession().getCurrentBook();
		// Chapter 1 has no illustration and chapter 2 names sky.png, so the viewer's image is not
		// taken from the current chapter.
		assertFalse(book.getChapter(1).hasIllustration());
		assertEquals("sky.png", book.getChapter(2).getIllustrationFilename());

		tap(genesis, "X-0");
		assertTrue(popupText().startsWith("John 1:1-3"));
		// A reference inside the cross-reference popup closes the popup and opens John.
		tap((WebView) popup().getContentView(), "R-0");
		assertFalse(popup().isShowing());
		assertEquals("John", AppStartTest.label(main, R.id.spnBook));
		assertTrue(AppStartTest.pageText(main).contains("In the beginning the Word already was."));
	}

	@Test
	public void referencesToMissingChaptersAreIgnoredAndAnUnsetModeShowsAPopup()
	{
		AppMainActivity main = AppStartTest.start();
		tap(page(main, "At the very start"), "X-0");
		assertTrue(popupText().startsWith("John 1:1-3 1In the beginning the Word already was."));
		PopupWindow before = popup();
		// John 9 and book XYZ do not exist. Both calls change nothing: the same popup stays latest
		// and Genesis stays open.
		main.onOpenReference(new Reference("JHN", 9, "1"), 0);
		main.onOpenReference(new Reference("XYZ", 1, "1"), 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, popup());
		assertEquals("Genesis", AppStartTest.label(main, R.id.spnBook));

		// With this feature value cleared, opening a reference shows a popup instead of changing
		// the book.
		main.getSession().getConfig().getFeatures().setValue("scripture-refs-display-from-popup", null);
		main.onOpenReference(new Reference("JHN", 1, "2"), 1);
		assertEquals("John 1:2 2He was with God in the beginning.", popupText());
		assertEquals("Genesis", AppStartTest.label(main, R.id.spnBook));
	}
}
