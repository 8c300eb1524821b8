/*
 * Robolectric tests of the two-pane layout. The shadows pick the two-pane configuration and give
 * each WebView a fixed content height and scale, so the scrolling code has a page to work with.
 * The helpers collect both SwipeablePagers, take each pager's current WebView, fake drags and
 * single-axis touches, and feed verse positions through the page's JavaScript interface. The tests
 * check that the panes follow each other by chapter and by verse, and that the divider clamps when
 * dragged and restores on a tap, in both orientations.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.components.SwipeablePager;
import org.renvaren.app.android.scripture.adapters.ChapterPagerAdapter;
import org.renvaren.app.android.scripture.fragment.ChapterJavaScriptInterface;
import org.renvaren.app.lib.scripture.ProjectUtils;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The two-pane layout, started with the second sample configuration (assets/samples/two-pane.cfg).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TwoPaneTest.TwoPaneSample.class, TwoPaneTest.LaidOutWebView.class },
		instrumentedPackages = "org.renvaren.app.lib.scripture.ProjectUtils")
public class TwoPaneTest
{
	/** Selects the second sample configuration instead of the first top-level *.cfg asset. */
	@Implements(ProjectUtils.class)
	public static class TwoPaneSample
	{
		@Implementation
		protected static String findConfigFile(List<String> topLevelAssetNames)
		{
			// Ignores the asset list and always returns this path.
			return "samples/two-pane.cfg";
		}
	}

	/** A web view whose page has been laid out, as on a device (Robolectric lays out no page). */
	@Implements(WebView.class)
	public static class LaidOutWebView extends ShadowWebView
	{
		@Implementation
		protected int getContentHeight()
		{
			// 2000 px is taller than the verse positions, 100 to 390, and the scrolls to them used
			// below.
			return 2000;
		}

		@Implementation
		protected float getScale()
		{
			// A scale of 1 makes content pixels equal view pixels, so scroll offsets compare
			// directly with the reported verse positions.
			return 1f;
		}
	}

	static List<SwipeablePager> pagers(View view, List<SwipeablePager> found)
	{
		// A pager's children are not searched. Pagers are found in layout order, so index 0 is the
		// top or left pane and index 1 the other.
		if (view instanceof SwipeablePager) {
			found.add((SwipeablePager) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				pagers(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	static WebView page(SwipeablePager pager)
	{
		View view = ((ChapterPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
		// The page is the first WebView inside the current chapter fragment's view.
		return AppStartTest.webViews(view, new ArrayList<WebView>()).get(0);
	}

	static void swipe(SwipeablePager pager, float pages)
	{
		pager.beginFakeDrag();
		// Drags 0.6 of the width per page, past the halfway point. For example, with a width of
		// 1000 px, pages -1 drags -600 px and moves to the next item.
		pager.fakeDragBy(pager.getWidth() * pages * 0.6f);
		pager.endFakeDrag();
		// Two seconds lets the settle run. computeScroll is then called by hand, since nothing
		// draws the pager here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pager.computeScroll();
		pager.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View view, int action, float along, boolean landscape)
	{
		// along is x in landscape and y in portrait, and the other coordinate is fixed at 10. Both
		// times are 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, landscape ? along : 10, landscape ? 10 : along, 0));
	}

	/** The user scrolls the page; the page's script reports where verses 1-3 are (100 px apart). */
	static void scrollToVerse(WebView web, int verse)
	{
		touch(web, MotionEvent.ACTION_DOWN, 10, false);
		web.scrollTo(0, 50);
		ChapterJavaScriptInterface js = (ChapterJavaScriptInterface) shadowOf(web)
				.getJavascriptInterface("JsInterface");
		for (int v = 1; v <= 3; v++) {
			// Verse v spans v*100 to v*100+90; verse 3, for example, is 300 to 390. The values are
			// passed as strings.
			js.addVersePosition("" + v, "" + v * 100, "" + (v * 100 + 90));
		}
		js.finishedUpdatingVersePositions();
		touch(web, MotionEvent.ACTION_MOVE, 10, false);
		// verse*100+20 lands inside that verse: 320 for verse 3.
		web.scrollTo(0, verse * 100 + 20);
		// 200 ms lets the delayed sync to the other pane run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void bothPanesShowTheChapterAndFollowEachOther()
	{
		AppMainActivity main = AppStartTest.start();
		List<SwipeablePager> pagers = pagers(main.getWindow().getDecorView(), new ArrayList<SwipeablePager>());
		SwipeablePager top = pagers.get(0);
		SwipeablePager bottom = pagers.get(1);
		assertTrue(shadowOf(page(top)).getLastLoadDataWithBaseURL().data.contains("At the very start, God made"));
		assertTrue(shadowOf(page(bottom)).getLastLoadDataWithBaseURL().data.contains("In the beginning God made"));

		// Dragging the top pane a page forward moves both panes to chapter 2.
		swipe(top, -1);
		assertEquals(2, top.getCurrentItem());
		assertEquals(2, bottom.getCurrentItem());
		assertEquals("2", AppStartTest.label(main, R.id.spnChapter));
		assertTrue(shadowOf(page(bottom)).getLastLoadDataWithBaseURL().data.contains("God rests"));
		swipe(bottom, 1);
		assertEquals(1, top.getCurrentItem());
		assertEquals(1, bottom.getCurrentItem());

		scrollToVerse(page(top), 3);
		// Scrolling one pane makes the other pane load a javascript: URL that scrolls to the same
		// verse.
		assertTrue(shadowOf(page(bottom)).getLastLoadedUrl().matches("(?s)javascript:\\(function scrollToElement.*\\('3'\\)"));
		scrollToVerse(page(bottom), 2);
		assertTrue(shadowOf(page(top)).getLastLoadedUrl().matches("(?s)javascript:\\(function scrollToElement.*\\('2'\\)"));
	}

	/**
	 * Dragging the handle sizes the first pane between 0 and the container less the 3 px divider;
	 * a tap on the handle then restores the first split.
	 */
	static void dragClampsAndTapRestores(boolean landscape)
	{
		AppMainActivity main = AppStartTest.start();
		List<SwipeablePager> pagers = pagers(main.getWindow().getDecorView(), new ArrayList<SwipeablePager>());
		FrameLayout frame = (FrameLayout) main.findViewById(R.id.pagerFrame);
		// Child 0 is the container whose size is split[2]. Child 1 is the handle.
		View handle = frame.getChildAt(1);
		View[] views = { pagers.get(0), pagers.get(1), frame.getChildAt(0) };
		int[] split = sizes(views, landscape);
		// Both panes start larger than 30 px, so each clamp below is a visible change.
		assertTrue(split[0] > 30 && split[1] > 30);
		// Each row is {move to, expected first pane, expected second pane}. 5000 clamps the panes
		// to container-3 and 0; -50 clamps them to 0 and container-3. For example, with a 1000 px
		// container: 997/0, then 0/997.
		int[][] drags = { { 5000, split[2] - 3, 0 }, { -50, 0, split[2] - 3 } };
		touch(handle, MotionEvent.ACTION_DOWN, split[0], landscape);
		for (int[] drag : drags) {
			touch(handle, MotionEvent.ACTION_MOVE, drag[0], landscape);
			shadowOf(Looper.getMainLooper()).idle();
			int[] now = sizes(views, landscape);
			assertEquals(drag[1], now[0]);
			assertEquals(drag[2], now[1]);
		}
		touch(handle, MotionEvent.ACTION_UP, -50, landscape);
		// A down and an up at the same spot form a tap, which must restore the first split.
		touch(handle, MotionEvent.ACTION_DOWN, 0, landscape);
		touch(handle, MotionEvent.ACTION_UP, 0, landscape);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(split[0], sizes(views, landscape)[0]);
	}

	static int[] sizes(View[] views, boolean landscape)
	{
		int[] sizes = new int[views.length];
		for (int i = 0; i < views.length; i++) {
			// The size is taken along the drag axis: measured width in landscape, height in
			// portrait.
			sizes[i] = landscape ? views[i].getMeasuredWidth() : views[i].getMeasuredHeight();
		}
		return sizes;
	}

	@Test
	public void portraitDividerIsClampedAndTapRestores()
	{
		dragClampsAndTapRestores(false);
	}

	// The "land" qualifier runs this case in landscape, so the handle moves along x.
	@Test
	@Config(qualifiers = "land")
	public void landscapeDividerIsClampedAndTapRestores()
	{
		dragClampsAndTapRestores(true);
	}
}
