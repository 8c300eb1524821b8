/*
 * Shared helpers and tests for launching the app under Robolectric and reading what it shows.
 * start runs the splash activity with async tasks inline and lets its one-second wait pass. It
 * then builds the main activity from the intent the splash started, keeping the controller in a
 * static field that turn later recreates. webViews, pageText and the pager helpers walk the decor
 * view to find chapter web views and reduce their last loaded HTML to text, counting only the
 * pager's current page. The other test classes reuse start, webViews and label.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.adapters.ChapterPagerAdapter;
import org.renvaren.app.android.scripture.fragment.ChapterFragment;
import org.renvaren.dujsamdajdujniz.zhuang.AppApplication;
import org.renvaren.dujsamdajdujniz.zhuang.AppIntroActivity;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app the way Android does: the launcher activity, its StartupTask, then the main activity it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	/**
	 * Set by each start call and used by turn; it holds only the most recently started main
	 * activity.
	 */
	static ActivityController<AppMainActivity> controller;

	static AppMainActivity start()
	{
		// Runs AsyncTask work on the calling thread, so the splash's startup task finishes during
		// setup rather than on a background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppIntroActivity splash = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
		// One second of simulated time covers the splash's delayed start of the main activity, as
		// splashWaitsItsSecondWithoutHoldingTheMainThread checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppMainActivity.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(AppMainActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Turns the device ("+land" or "+port"): Android recreates the main activity from its saved state. */
	static AppMainActivity turn(String orientation)
	{
		RuntimeEnvironment.setQualifiers(orientation);
		// recreate goes through saving and restoring instance state, so whatever the main activity
		// keeps across the turn must come from that saved state.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * Depth-first walk that appends every WebView under view to found and returns the same list; a
	 * WebView's own children are not searched.
	 */
	static List<WebView> webViews(View view, List<WebView> found)
	{
		if (view instanceof WebView) {
			found.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				webViews(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/**
	 * Joins the text of each shown web view on the current pager page: style and script blocks are
	 * dropped, every tag becomes a space and whitespace runs collapse, so '<p>1 <b>At</b></p>'
	 * gives ' 1  At  ', then '1 At'.
	 */
	static String pageText(AppMainActivity main)
	{
		StringBuilder text = new StringBuilder();
		for (WebView web : webViews(main.getWindow().getDecorView(), new ArrayList<WebView>())) {
			ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
			String html = data == null ? null : data.data;
			// A web view never given HTML has no last load, hence the null check; pages the pager
			// keeps alive beside the current one are skipped by isCurrentPage.
			if (html != null && web.isShown() && isCurrentPage(web)) {
				text.append(html.replaceAll("(?s)<(style|script)[^>]*>.*?</\\1>", "").replaceAll("<[^>]+>", " ")
						.replaceAll("\\s+", " ").trim());
			}
		}
		return text.toString();
	}

	/**
	 * False for a web view on a chapter pager's page other than the current one.
	 */
	private static boolean isCurrentPage(View view)
	{
		// Climbs until the first ancestor whose parent is a ViewPager and compares it with that
		// pager's current page; a view outside any pager counts as current.
		for (View page = view; page.getParent() instanceof View; page = (View) page.getParent()) {
			if (page.getParent() instanceof ViewPager) {
				return page == currentPage((ViewPager) page.getParent());
			}
		}
		return true;
	}

	private static View currentPage(ViewPager pager)
	{
		ChapterFragment current = ((ChapterPagerAdapter) pager.getAdapter()).getCurrentFragment();
		// Null when the adapter has no current fragment, which makes isCurrentPage false for every
		// page of that pager.
		return current == null ? null : current.getView();
	}

	private static ViewPager pager(AppMainActivity main)
	{
		// Requires at least one web view in the window that sits inside a ViewPager; it climbs
		// from the first one found to that pager.
		View view = webViews(main.getWindow().getDecorView(), new ArrayList<WebView>()).get(0);
		while (!(view instanceof ViewPager)) {
			view = (View) view.getParent();
		}
		return (ViewPager) view;
	}

	private static void swipeTo(ViewPager pager, int page)
	{
		pager.setCurrentItem(page);
		// The second of looper time lets the page change settle and reach the buttons and the
		// saved preferences.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void tapText(ViewPager pager)
	{
		View web = webViews(currentPage(pager), new ArrayList<WebView>()).get(0);
		// A down and an up 50 ms apart at the same point, sharing one down time, form a single tap
		// gesture.
		long now = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String shown(AppMainActivity main)
	{
		// The book and chapter button labels joined by a space, e.g. 'Genesis 1'.
		return label(main, R.id.spnBook) + " " + label(main, R.id.spnChapter);
	}

	static String label(AppMainActivity main, int id)
	{
		return ((Button) main.getSupportActionBar().getCustomView().findViewById(id)).getText().toString();
	}

	@Test
	public void startPrintsMainScreen()
	{
		AppMainActivity main = start();
		String book = label(main, R.id.spnBook);
		String chapter = label(main, R.id.spnChapter);
		String page = pageText(main);
		System.out.println("Book button: " + book);
		System.out.println("Chapter button: " + chapter);
		System.out.println("Page: " + page);
		assertTrue(page.length() > 0);
	}

	@Test
	public void swipeSavesChapterTapTogglesBarsAndRestartReopensIt()
	{
		AppMainActivity main = start();
		// The main activity saves the chapter here; the introduction is saved as 0, as the swipes
		// back below show.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertEquals("Genesis 1", shown(main));
		assertTrue(pageText(main).startsWith("1 The first day ( Jn 1:1-5 ) 1 At the very start"));
		ViewPager pager = pager(main);
		// One page right of Genesis 1 is Genesis 2, and the saved chapter becomes 2.
		swipeTo(pager, pager.getCurrentItem() + 1);
		assertEquals("Genesis 2", shown(main));
		assertTrue(pageText(main).startsWith("2 The day of rest"));
		assertEquals(2, prefs.getInt("chapter", -1));
		// The first tap hides the action bar; the second shows it again.
		tapText(pager);
		assertFalse(main.getSupportActionBar().isShowing());
		tapText(pager);
		assertTrue(main.getSupportActionBar().isShowing());

		// A new start reads the saved book and chapter, so the app reopens at Genesis 2.
		AppMainActivity again = start();
		assertEquals("Genesis 2", shown(again));
		assertTrue(pageText(again).startsWith("2 The day of rest"));
		pager = pager(again);
		swipeTo(pager, pager.getCurrentItem() - 1);
		assertEquals("Genesis 1", shown(again));
		assertEquals(1, prefs.getInt("chapter", -1));
		// Left of chapter 1 is the introduction, labelled 'i' and saved as chapter 0.
		swipeTo(pager, pager.getCurrentItem() - 1);
		assertEquals("Genesis i", shown(again));
		assertTrue(pageText(again).contains("Introduction to Genesis"));
		assertEquals(0, prefs.getInt("chapter", -1));

		// John has no introduction: turning the device keeps its book and chapter on the buttons
		again.onBookSelected(2);
		// Book index 2 is John in this sample's order of Genesis, Psalms, John.
		shadowOf(Looper.getMainLooper()).idle();
		// Turning to landscape recreates the activity; the buttons must still read John 1.
		AppMainActivity turned = turn("+land");
		assertEquals("John 1", shown(turned));
		assertTrue(pageText(turned).contains("In the beginning the Word"));
	}

	@Test
	public void bookSwipePagesAcrossTheBooksOfTheCollection()
	{
		AppMainActivity main = start();
		// With book swipe on, the pager's pages run on from one book into the next.
		main.getSession().getConfig().getFeatures().setValue("book-swipe-between-books", "true");
		main.onBookSelected(0);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = pager(main);
		int genesisChapters = main.getSession().getBookCollection().getBook("GEN").getChapters().size();
		// Page k shows Genesis k, so page 0 is its introduction and Psalms 1 lands at n+1; with
		// two chapters, page 3 is Psalms 1 and page 2 is Genesis 2.
		swipeTo(pager, genesisChapters + 1);
		assertEquals("Psalms 1", shown(main));
		assertTrue(pageText(main).contains("Happy is the one"));
		assertEquals("PSA", PreferenceManager.getDefaultSharedPreferences(main).getString("book", ""));
		swipeTo(pager, genesisChapters);
		assertEquals("Genesis " + genesisChapters, shown(main));
	}

	@Test
	public void splashWaitsItsSecondWithoutHoldingTheMainThread()
	{
		// start leaves the AsyncTask executor inline, so the second splash's startup task also
		// runs at once and only its delayed start remains.
		start();
		AppIntroActivity splash = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
		// idle runs only what is due now, so no activity has started before the second passes.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(AppMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void missingConfigurationFileShowsReaderMessage()
	{
		// An application whose assets are the system's gives the app no configuration file to
		// read.
		ScriptureState.INSTANCE.attach(new AppApplication()
		{
			@Override
			public AssetManager getAssets()
			{
				return Resources.getSystem().getAssets();
			}
		});
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppIntroActivity splash = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reader", shadowOf(dialog).getTitle().toString());
		assertEquals("Configuration file not found", shadowOf(dialog).getMessage().toString());
		// After the error dialog, no main activity is started.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
