package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.dujsamdajdujniz.zhuang.AppIntroActivity;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app the way Android does: the launcher activity, its StartupTask, then the main activity it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	static AppMainActivity start()
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppIntroActivity splash = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppMainActivity.class.getName(), next.getComponent().getClassName());
		AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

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

	static String pageText(AppMainActivity main)
	{
		StringBuilder text = new StringBuilder();
		for (WebView web : webViews(main.getWindow().getDecorView(), new ArrayList<WebView>())) {
			ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
			String html = data == null ? null : data.data;
			if (html != null && web.isShown()) {
				text.append(html.replaceAll("(?s)<(style|script)[^>]*>.*?</\\1>", "").replaceAll("<[^>]+>", " ")
						.replaceAll("\\s+", " ").trim());
			}
		}
		return text.toString();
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
}
