/*
 * Drives the launched main activity through three menu items with Robolectric. It checks the HTML
 * that About's dialog fragment hands its web view. It follows the Settings activity, started for a
 * result, and how its theme choice reaches the saved preferences and the page. It checks that the
 * access-code dialog refuses bad input. Each test begins from AppStartTest.start, so each sees a
 * freshly started app.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.settings.SettingsActivity;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * About, Settings and the access code, reached from the launched app's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsAccessTest
{
	@Test
	public void aboutShowsTheProjectsAboutText()
	{
		AppMainActivity main = AppStartTest.start();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		// Idling the main looper lets the fragment transaction started by the menu click run, so
		// findFragmentByTag can find the About fragment.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("About");
		String html = shadowOf((WebView) about.getView()).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h2>Sample Scripture</h2>"));
	}

	@Test
	public void settingsThemeIsSavedAndRecoloursThePage()
	{
		AppMainActivity main = AppStartTest.start();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		// The Settings item starts an activity for a result; this recorded intent both builds the
		// SettingsActivity and is later passed back with its result.
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next.intent).setup().get();
		assertEquals("Normal", settings.findPreference("font-size").getSummary().toString());
		ListPreference theme = (ListPreference) settings.findPreference("color-theme");
		// The listener is called directly, as a ListPreference would on a choice; only the summary
		// and the stored preference that follow are checked.
		theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "Sepia");
		assertEquals("Sepia", theme.getSummary().toString());
		assertEquals("Sepia", ((ScriptureApplication) main.getApplication()).getAppPreferences()
				.getString("color-theme", ""));
		// The result code is RESULT_CANCELED, yet the assertions below expect the page recoloured,
		// so the main activity acts on the changed preference on return.
		shadowOf(main).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		for (WebView web : AppStartTest.webViews(main.getWindow().getDecorView(), new ArrayList<WebView>())) {
			assertEquals(Color.parseColor("#F4ECD8"), shadowOf(web).getBackgroundColor());
			assertTrue(shadowOf(web).getLastLoadedUrl().contains("ss.addRule('body', 'color:#5B4636')"));
		}
	}

	@Test
	public void wrongAndEmptyAccessCodesAreRefused()
	{
		AppMainActivity main = AppStartTest.start();
		for (String code : new String[] { "1234", "" }) {
			// A fresh menu is inflated and prepared on each pass, so onPrepareOptionsMenu decides
			// the access-code item's visibility anew; the PopupMenu only supplies an empty Menu.
			Menu menu = new PopupMenu(main, null).getMenu();
			main.getMenuInflater().inflate(R.menu.actionbar_menu, menu);
			main.onPrepareOptionsMenu(menu);
			assertTrue(menu.findItem(R.id.menu_access_code).isVisible());
			shadowOf(main).clickMenuItem(R.id.menu_access_code);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(code);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The four-digit code and the empty one both get this message and leave the stored
			// access-code empty.
			assertEquals("The access code is not valid.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals("", ((ScriptureApplication) main.getApplication()).getAppPreferences()
					.getString("access-code", ""));
		}
	}
}
