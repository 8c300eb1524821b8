/*
 * Robolectric tests of the search screen, opened from the menu. type() opens search and fills the
 * entry with the caret at its end. search() optionally types, sets the whole-word and accent
 * boxes, presses Search, runs the looper and returns the first line of each result row. The tests
 * cover result lists and counts, opening a result with highlighting, the options, the no-match
 * page, blank text, SearchTask cancellation and a rotation during a scan.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.fragment.SearchTask;
import org.renvaren.app.lib.common.model.SearchOptions;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Search from the menu: results, whole words and accents, no matches, blank text, cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
	private static void type(AppMainActivity main, String text)
	{
		shadowOf(main).clickMenuItem(R.id.menu_search);
		shadowOf(Looper.getMainLooper()).idle();
		EditText entry = (EditText) main.findViewById(R.id.edtSearch);
		entry.setText(text);
		entry.setSelection(text.length());
	}

	private static List<String> search(AppMainActivity main, String text, boolean wholeWords, boolean accents)
	{
		// Null keeps the text already in the entry, for example the accented letter picked
		// earlier.
		if (text != null) {
			type(main, text);
		}
		((CheckBox) main.findViewById(R.id.chkWholeWords)).setChecked(wholeWords);
		((CheckBox) main.findViewById(R.id.chkAccents)).setChecked(accents);
		main.findViewById(R.id.btnSearch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.lstView);
		List<String> refs = new ArrayList<String>();
		// A list with no adapter yields an empty result.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Only the text before the first newline, the reference, is kept.
			refs.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString().split("\n")[0]);
		}
		return refs;
	}

	private static String text(AppMainActivity main, int id)
	{
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void searchFindsWordAndOpensResultHighlighted()
	{
		AppMainActivity main = AppStartTest.start();
		List<String> refs = search(main, "light", false, false);
		assertEquals("[Genesis 1:3, Genesis 1:4, Genesis 1:5, Psalms 1:2, John 1:4, John 1:5, John 1:7]", refs.toString());
		// The label says 9 while the list has 7 rows, so the count is of matches, not of rows.
		assertEquals("9 found", text(main, R.id.lblSearchInfoRight));
		// While results show, the book button carries the search text.
		assertEquals("light", AppStartTest.label(main, R.id.spnBook));

		ListView list = (ListView) main.findViewById(R.id.lstView);
		// Position 4 is "John 1:4" in the list checked above.
		list.performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("John", AppStartTest.label(main, R.id.spnBook));
		assertEquals("1", AppStartTest.label(main, R.id.spnChapter));
		assertTrue(AppStartTest.pageText(main).contains("In him was life"));
		String script = "";
		for (WebView web : AppStartTest.webViews(main.getWindow().getDecorView(), new ArrayList<WebView>())) {
			// Finishing the page makes the client load a javascript: URL. The combined URLs must
			// fade verse '4', the highlight of the opened result.
			shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
			script += shadowOf(web).getLastLoadedUrl();
		}
		assertTrue(script, script.contains("fadeElement") && script.contains("('4')"));
	}

	@Test
	public void wholeWordsAccentsAndNoMatches()
	{
		AppMainActivity main = AppStartTest.start();
		// With whole words, 6 rows instead of 7: one row matched only inside a longer word.
		assertEquals(6, search(main, "light", true, false).size());
		assertEquals("[John 2:1]", search(main, "Cana", false, false).toString());
		type(main, "Can");
		// After a full pause, stop, restart and resume cycle, clicking the view with id 1 still
		// edits the entry, turning "Can" into "Caná".
		AppStartTest.controller.pause().stop().restart().resume();
		main.findViewById(1).performClick();
		assertEquals("Caná", text(main, R.id.edtSearch));
		// With accent matching on, "Caná" finds John 2:1 while plain "Cana" finds nothing.
		assertEquals("[John 2:1]", search(main, null, false, true).toString());

		assertEquals(0, search(main, "Cana", false, true).size());
		assertEquals("No matches found", text(main, R.id.lblSearchProgress));
		assertEquals("Search again", text(main, R.id.btnSearchProgress));
		assertEquals("Cana", AppStartTest.label(main, R.id.spnBook));
		// "Search again" goes back to the entry page, child 0 of the switcher.
		main.findViewById(R.id.btnSearchProgress).performClick();
		// The text is matched as it is typed, brackets and all
		assertEquals(0, search(main, "light (", false, true).size());
		assertEquals("No matches found", text(main, R.id.lblSearchProgress));
		main.findViewById(R.id.btnSearchProgress).performClick();
		assertEquals(0, ((ViewSwitcher) main.findViewById(R.id.viewSwitcher)).getDisplayedChild());
		// Without matching accents the typed word is stripped too; the next search shows its progress bar.
		assertEquals("[John 2:1]", search(main, "Can\u00e1", false, false).toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.barSearchProgress).getVisibility());
	}

	@Test
	public void blankTextDoesNothingBookButtonGoesBackAndCancelStopsTheScan()
	{
		AppMainActivity main = AppStartTest.start();
		// Whitespace-only text starts no search and stays on the entry page.
		assertEquals(0, search(main, "   ", false, false).size());
		assertEquals(0, ((ViewSwitcher) main.findViewById(R.id.viewSwitcher)).getDisplayedChild());
		// The book button leaves the search and shows Genesis again.
		main.getSupportActionBar().getCustomView().findViewById(R.id.spnBook).performClick();
		assertEquals("Genesis", AppStartTest.label(main, R.id.spnBook));

		SearchOptions options = new SearchOptions();
		options.setText("light");
		options.setPattern("(light)");
		options.setPatternFlags(Pattern.CASE_INSENSITIVE);
		main.getProject().setSearchOptions(options);
		// An anonymous subclass with an instance initializer calls the task's own methods.
		// Cancelling before doInBackground leaves the match count at 0.
		new SearchTask()
		{
			{
				setSearchContext(main.getProject());
				cancel(true);
				doInBackground();
			}
		};
		assertEquals(0, options.getMatchCount());

		// Cancel on the page rebuilt by a turn while the scan runs goes back to the entry page
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		type(main, "light");
		main.findViewById(R.id.btnSearch).performClick();
		// Rotating rebuilds the activity. Cancel on the rebuilt page must still return to the
		// entry page.
		AppMainActivity turned = AppStartTest.turn("+land");
		turned.findViewById(R.id.btnSearchProgress).performClick();
		assertEquals(0, ((ViewSwitcher) turned.findViewById(R.id.viewSwitcher)).getDisplayedChild());
	}
}
