/*
 * Tests picking a book and chapter from the action bar's buttons and changing the text size with
 * the font bar and a pinch. The helpers work on the latest popup window the application showed:
 * items lists its adapter's entries, pick clicks one by its text, and tap clicks an action bar
 * button. page finds the web view of the pager's current page. The tests check button labels,
 * saved preferences, the loaded HTML and the font size kept across a restart.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.android.scripture.AppStartTest.label;
import static org.renvaren.app.android.scripture.AppStartTest.start;
import static org.renvaren.app.android.scripture.AppStartTest.webViews;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.adapters.ChapterPagerAdapter;
import org.renvaren.app.lib.common.resources.ResourceFile;
import org.renvaren.app.lib.common.resources.ResourceType;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.BookFormat;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Choosing a book and a chapter from the action bar buttons, and changing the text size.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseBookChapterTest
{
	static View popup()
	{
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Null once the latest popup is dismissed, which the tests use to check that a choice
		// closed the list.
		return window != null && window.isShowing() ? window.getContentView() : null;
	}

	static List<String> items()
	{
		List<String> items = new ArrayList<String>();
		AbsListView list = (AbsListView) popup();
		// Each entry's toString, so the list compares as text such as '[Genesis, Psalms, John]'.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i).toString());
		}
		return items;
	}

	static void pick(String item)
	{
		AbsListView list = (AbsListView) popup();
		// item must be one of the listed entries; its position is found by text.
		int i = items().indexOf(item);
		// The adapter supplies the clicked view for position i, and i doubles as the item id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}

	static void tap(AppMainActivity main, int id)
	{
		main.getSupportActionBar().getCustomView().findViewById(id).performClick();
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static WebView page(AppMainActivity main)
	{
		// The pager is looked up by the id 453543; its current fragment's view holds the page's
		// first web view.
		ViewPager pager = (ViewPager) main.findViewById(453543);
		View view = ((ChapterPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
		return webViews(view, new ArrayList<WebView>()).get(0);
	}

	static String html(AppMainActivity main)
	{
		return shadowOf(page(main)).getLastLoadDataWithBaseURL().data;
	}

	static void pinchOut(WebView web) throws InterruptedException
	{
		// The first move starts the scale (factor 1); the size steps at most every 100 ms.
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// Pointer 0 stays at (0,0) while pointer 1 starts at (250,250) and moves away, widening
		// the spread.
		ids[1].id = 1;
		at[1].x = at[1].y = 250;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE };
		for (int i = 0; i < actions.length; i++) {
			// Pointer 1 sits at 250 for both downs, then at 350 and 450 for the two moves, so the
			// gap grows and the scale factor rises above 1.
			at[1].x = at[1].y = 250 + 100 * Math.max(0, i - 1);
			long t = SystemClock.uptimeMillis();
			// The first event has one pointer and the rest two; the pointer-down action carries
			// index 1 shifted into its action bits.
			web.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], i == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
			// The 150 ms pause after the first move puts the second move past the 100 ms step
			// limit, so the size grows by one step.
			Thread.sleep(i == 2 ? 150 : 0);
		}
		idle();
	}

	@Test
	public void chooseBookAndChapterThenChangeTextSize() throws InterruptedException
	{
		AppMainActivity main = start();
		tap(main, R.id.spnBook);
		assertEquals("[Genesis, Psalms, John]", items().toString());
		pick("Psalms");
		assertEquals("Psalms", label(main, R.id.spnBook));
		// Psalms shows no chapter button.
		assertEquals(View.GONE, main.findViewById(R.id.spnChapter).getVisibility());
		assertTrue(html(main).contains("Happy is the one"));
		assertEquals(null, popup());

		tap(main, R.id.spnBook);
		pick("Genesis");
		// Choosing Genesis opens its chapter list at once: the introduction 'i', then chapters 1
		// and 2.
		assertEquals("[i, 1, 2]", items().toString());
		pick("2");
		assertEquals("2", label(main, R.id.spnChapter));
		assertTrue(html(main).contains("The day of rest"));
		assertEquals("GEN", main.getApp().getAppPreferences().getString("book", ""));
		assertEquals(2, main.getApp().getAppPreferences().getInt("chapter", -1));

		tap(main, R.id.spnChapter);
		pick("i");
		assertEquals("i", label(main, R.id.spnChapter));
		assertTrue(html(main).contains("Introduction to Genesis"));
		// The introduction is saved as chapter 0.
		assertEquals(0, main.getApp().getAppPreferences().getInt("chapter", -1));

		shadowOf(main).clickMenuItem(R.id.menu_font);
		idle();
		SeekBar bar = (SeekBar) popup();
		// The bar's progress is the size less 10, so 18 px reads 8, and setting 14 asks for 24 px.
		assertEquals(18 - 10, bar.getProgress());
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 24 - 10, true);
		idle();
		assertTrue(shadowOf(page(main)).getLastLoadedUrl().contains("fontSize = '24px'"));
		pinchOut(page(main));
		// One pinch step raises 24 px to 25 px.
		assertTrue(shadowOf(page(main)).getLastLoadedUrl().contains("fontSize = '25px'"));
		// Pausing saves the size; the next start writes it into the page's body rule.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		assertEquals(25, main.getApp().getAppPreferences().getInt("font-size", 0));

		AppMainActivity again = start();
		assertEquals("i", label(again, R.id.spnChapter));
		assertTrue(html(again).contains("body{font-size:25px}"));
	}

	@Test
	public void bookWithoutChaptersOpensItsIntroductionOrAlerts()
	{
		AppMainActivity main = start();
		List<Book> books = main.getSession().getBookCollection().getBooks();
		Book empty = new Book("XXA");
		empty.setName("Empty");
		empty.setLoaded();
		books.add(empty);
		tap(main, R.id.spnBook);
		pick("Empty");
		// A book with neither chapters nor an introduction raises this alert and leaves the book
		// button on Genesis.
		assertEquals("No content found in book 'XXA'",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Genesis", label(main, R.id.spnBook));
		assertEquals(null, popup());

		// With an introduction the same book opens on it; index 3 is its place after the three
		// sample books.
		empty.setIntroduction(new Chapter(0));
		main.onBookSelected(3);
		idle();
		assertEquals("Empty", label(main, R.id.spnBook));
		assertEquals("i", label(main, R.id.spnChapter));

		// An HTML book whose style sheet can't be read loads without it
		Book page = new Book("XXB");
		page.setFilename("xxb.html");
		page.setFormat(BookFormat.HTML);
		page.getLinkedFiles().add(new ResourceFile("books/missing.css", ResourceType.CSS));
		// loadBook still returns true when the linked CSS file is absent.
		assertTrue(ScriptureState.INSTANCE.loadBook(page));
	}

	@Test
	public void buttonLabelsFollowTheRules()
	{
		AppMainActivity main = start();
		List<Book> books = main.getSession().getBookCollection().getBooks();
		// Robolectric measures a text as one pixel a character: 40% of 320 px less 17 dp is 111.
		books.get(2).setName(String.format("%120s", "John"));
		main.onBookSelected(2);
		idle();
		assertEquals("Jn", label(main, R.id.spnBook));

		main.onBookSelected(1);
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.spnChapter).getVisibility());
		Chapter psalm = main.getSession().getCurrentChapter();
		psalm.setLabel("Psalm 1");
		// Always showing the label makes the chapter button visible for Psalms, reading 'Psalm 1'.
		psalm.setAlwaysShowLabel(true);
		main.onChapterSelected(1);
		idle();
		assertEquals("Psalm 1", label(main, R.id.spnChapter));
		assertEquals(View.VISIBLE, main.findViewById(R.id.spnChapter).getVisibility());

		// Numerals come from this digit string, so chapter 2 is labelled with the character at
		// index 2.
		main.getSession().getConfig().setNumeralDigits("٠١٢٣٤٥٦٧٨٩");
		// Grid selection shows the books in a GridView under their abbreviations.
		main.getSession().getConfig().getFeatures().setValue("book-select", "grid");
		main.onBookSelected(0);
		main.onChapterSelected(2);
		idle();
		assertEquals("٢", label(main, R.id.spnChapter));
		tap(main, R.id.spnBook);
		assertTrue(popup() instanceof GridView);
		assertEquals("[Gen, Ps, Jn]", items().toString());

		// Both 'none' and a single remaining book leave the book button disabled.
		main.getSession().getConfig().getFeatures().setValue("book-select", "none");
		main.onChapterSelected(1);
		idle();
		assertFalse(main.findViewById(R.id.spnBook).isEnabled());
		main.getSession().getConfig().getFeatures().setValue("book-select", "list");
		// Removes Psalms and John, leaving Genesis alone.
		books.subList(1, 3).clear();
		main.onChapterSelected(1);
		idle();
		assertFalse(main.findViewById(R.id.spnBook).isEnabled());
	}
}
