/*
 * Robolectric tests that drive the contents screen of the sample configuration. The ProjectUtils
 * shadow makes the app start from contents/app.cfg. The helpers find the visible WebView, fake
 * link taps through its WebViewClient and run the main looper so that posted work happens. After
 * each step, loaded() fires onPageFinished and reads the book button, so the assertions follow the
 * screen history through taps, Back, Home and resetToContents.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.lib.scripture.ProjectUtils;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The contents menu of the second sample configuration (assets/contents/app.cfg), which the shadow below selects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContentsTest.ContentsSample.class)
public class ContentsTest
{
	@Implements(ProjectUtils.class)
	public static class ContentsSample
	{
		@Implementation
		public static String findConfigFile(List<String> topLevelAssetNames)
		{
			// Ignores the asset list and always returns this path, so every test in the class
			// starts on this menu.
			return "contents/app.cfg";
		}
	}

	/**
	 * Returns the first WebView under the decor view that is shown, or null. Callers use the
	 * result without a null check, so a missing visible page fails with a NullPointerException.
	 */
	private static WebView shownWebView(AppMainActivity main)
	{
		for (WebView web : AppStartTest.webViews(main.getWindow().getDecorView(), new ArrayList<WebView>())) {
			if (web.isShown()) {
				return web;
			}
		}
		return null;
	}

	/** Lets the page finish loading (Robolectric does not) and returns the book button's text, "" when hidden. */
	private static String loaded(AppMainActivity main)
	{
		WebView web = shownWebView(main);
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		// Runs what onPageFinished posted before the action bar is read.
		shadowOf(Looper.getMainLooper()).idle();
		View book = main.getSupportActionBar().getCustomView().findViewById(R.id.spnBook);
		// isShown is false when the button or any parent is hidden, which is how the Contents root
		// reports an empty label.
		return book.isShown() ? AppStartTest.label(main, R.id.spnBook) : "";
	}

	/** Taps the links one after another, then waits the 100 ms after which the last tapped one runs. */
	private static void tap(AppMainActivity main, String... links)
	{
		WebView web = shownWebView(main);
		for (String link : links) {
			// Each link is a bare name such as "S-Gospel" placed under the asset base. The
			// assertion requires the client to consume it, returning true.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/" + link));
		}
		// Advances the paused looper's clock so the delayed run fires. A plain idle() runs only
		// tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void back(AppMainActivity main)
	{
		main.onBackPressed();
		// Back handling may post work, and idle runs it before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean homeShown(AppMainActivity main)
	{
		return main.getSupportActionBar().getCustomView().findViewById(R.id.btnHome).isShown();
	}

	@Test
	public void contentsSubScreenPassageBackAndHome()
	{
		AppMainActivity main = AppStartTest.start();
		assertEquals("Contents", loaded(main));
		assertTrue(AppStartTest.pageText(main), AppStartTest.pageText(main).contains("Sample Scripture The Gospel"));
		assertFalse(homeShown(main));

		// A tap on "S-" opens a sub-screen and shows Home.
		tap(main, "S-Gospel");
		assertEquals("Gospel", loaded(main));
		assertTrue(AppStartTest.pageText(main).startsWith("The Gospel The Word John 1:1"));
		assertTrue(homeShown(main));

		tap(main, "R-JHN.1.1");
		assertEquals("John", loaded(main));
		assertTrue(AppStartTest.pageText(main).contains("In the beginning the Word already was"));

		// Back removes one screen at a time: John, then Gospel, then Contents.
		back(main);
		assertEquals("Gospel", loaded(main));
		assertTrue(AppStartTest.pageText(main).startsWith("The Gospel"));
		back(main);
		assertEquals("Contents", loaded(main));
		assertTrue(AppStartTest.pageText(main).startsWith("Sample Scripture"));
		assertFalse(homeShown(main));

		// From two screens deep, one Home click returns straight to Contents.
		tap(main, "S-Gospel");
		tap(main, "R-JHN.1.1");
		main.getSupportActionBar().getCustomView().findViewById(R.id.btnHome).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Contents", loaded(main));
		assertTrue(AppStartTest.pageText(main).startsWith("Sample Scripture"));
		assertFalse(homeShown(main));
	}

	@Test
	public void screenHistoryRules()
	{
		AppMainActivity main = AppStartTest.start();
		ScriptureApplication app = (ScriptureApplication) main.getApplication();
		// The "Q-" link is consumed but changes neither the screen nor the history.
		tap(main, "Q-Gospel");
		assertEquals("Contents", loaded(main));
		assertFalse(app.canNavigateBack());

		// The three taps share one 100 ms wait, and the result is the Gospel screen. Home then
		// leaves nothing to go back to.
		tap(main, "R-JHN.1.1", "S-Gospel", "S-Gospel");
		assertEquals("Gospel", loaded(main));
		main.getSupportActionBar().getCustomView().findViewById(R.id.btnHome).performClick();
		assertEquals("Contents", loaded(main));
		assertFalse(app.canNavigateBack());

		tap(main, "S-Gospel");
		// Resetting from the Gospel screen shows Contents without Home.
		main.resetToContents();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Contents", loaded(main));
		assertFalse(homeShown(main));
		// Two Back presses from the reset Contents screen finish the activity.
		back(main);
		back(main);
		assertTrue(main.isFinishing());
	}
}
