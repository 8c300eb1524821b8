package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Chapter audio of the sample (Genesis 1 and 2, in the assets) on Robolectric's MediaPlayer, which is given
 * each file's real duration as a device would decode it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest
{
	static final int PREV = 0, REWIND = 1, PAUSE = 2, PLAY = 3, FORWARD = 4, NEXT = 5;
	static final String GEN1 = "At the very start", GEN2 = "The day of rest";
	private static final Pattern HIGHLIGHT = Pattern.compile("backgroundColor = '#FFF0A0'.*\\('(\\w+)'\\)");

	static void register(DataSource source, File wav) throws Exception
	{
		AudioFileFormat format = AudioSystem.getAudioFileFormat(wav);
		int ms = (int) (format.getFrameLength() * 1000 / format.getFormat().getFrameRate());
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	/** Asset audio is opened as a descriptor into the APK; its offset names the file. */
	@Before
	public void registerAssetAudio() throws Exception
	{
		DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
		for (String name : new String[] { "audio/GEN_01.wav", "audio/GEN_02.wav" })
		{
			AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(name);
			register(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
					new File("src/main/assets", name));
		}
	}

	static Menu menu(AppMainActivity main)
	{
		Menu menu = new PopupMenu(main, null).getMenu();
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		return menu;
	}

	static void idle(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Chooses a menu item as a user does: only one that the prepared menu shows. */
	static void menuItem(AppMainActivity main, int id)
	{
		assertTrue(menu(main).findItem(id).isVisible());
		shadowOf(main).clickMenuItem(id);
		idle(0);
	}

	/** The audio bar's buttons: previous chapter, rewind, pause, play, forward, next chapter. */
	static View button(AppMainActivity main, int index)
	{
		return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.barAudioControls)).getChildAt(2)).getChildAt(index);
	}

	static void click(AppMainActivity main, int index)
	{
		button(main, index).performClick();
		idle(0);
	}

	static WebView page(AppMainActivity main, String text)
	{
		for (WebView web : AppStartTest.webViews(main.getWindow().getDecorView(), new ArrayList<WebView>()))
		{
			if (shadowOf(web).getLastLoadDataWithBaseURL() != null
					&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text))
				return web;
		}
		return null;
	}

	static MediaPlayer player(AppMainActivity main)
	{
		return ((ScriptureApplication) main.getApplication()).getAudioController().getMainPlayer();
	}

	/**
	 * Waits for the playback monitor (a thread ticking every 200 ms) to highlight the verse that the
	 * sample's timings (0.3 s a verse) give for the player's position, and returns its number.
	 */
	static String assertFollows(AppMainActivity main, String text) throws InterruptedException
	{
		String verse = String.valueOf(player(main).getCurrentPosition() / 300 + 1);
		String found = null;
		for (int i = 0; i < 100 && !verse.equals(found); i++)
		{
			Thread.sleep(20);
			idle(0);
			Matcher m = HIGHLIGHT.matcher(String.valueOf(shadowOf(page(main, text)).getLastLoadedUrl()));
			found = m.find() ? m.group(1) : null;
		}
		assertEquals(verse, found);
		return found;
	}

	@Test
	public void playHighlightsVersesPausesAndMovesOn() throws Exception
	{
		AppMainActivity main = AppStartTest.start();
		menuItem(main, R.id.menu_show_audio);
		assertEquals(View.VISIBLE, main.findViewById(R.id.barAudioControls).getVisibility());
		assertTrue(menu(main).findItem(R.id.menu_hide_audio).isVisible());

		click(main, PLAY);
		assertEquals("1", assertFollows(main, GEN1));
		idle(700);
		assertEquals("3", assertFollows(main, GEN1));
		click(main, PAUSE);
		int paused = player(main).getCurrentPosition();
		idle(700);
		assertEquals(paused, player(main).getCurrentPosition());
		assertEquals(View.VISIBLE, button(main, PLAY).getVisibility());

		// A verse number's link seeks to the verse's timing
		WebView web = page(main, GEN1);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/A-2");
		idle(0);
		assertEquals(300, player(main).getCurrentPosition());
		assertEquals("2", assertFollows(main, GEN1));

		click(main, PLAY);
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle(0);
		assertFalse(player(main).isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);

		// The chapter ends and the next one plays
		click(main, PLAY);
		idle(2000);
		assertEquals("2", AppStartTest.label(main, R.id.spnChapter));
		assertTrue(player(main).isPlaying());
		idle(300);
		assertEquals("2", assertFollows(main, GEN2));

		// Back to the chapter's start, then to the previous chapter; forward to the next chapter
		click(main, PREV);
		assertEquals("1", assertFollows(main, GEN2));
		click(main, PREV);
		assertEquals("1", AppStartTest.label(main, R.id.spnChapter));
		idle(400);
		assertEquals("2", assertFollows(main, GEN1));
		click(main, NEXT);
		assertEquals("2", AppStartTest.label(main, R.id.spnChapter));
		idle(1000);
		assertFalse(player(main).isPlaying());
		assertEquals(View.VISIBLE, button(main, PLAY).getVisibility());

		menuItem(main, R.id.menu_hide_audio);
		assertEquals(View.GONE, main.findViewById(R.id.barAudioControls).getVisibility());
		assertTrue(menu(main).findItem(R.id.menu_show_audio).isVisible());
	}

	/** The project's start verse (the [app] key start-verse) is where chapter audio starts. */
	@Test
	public void chapterAudioStartsAtTheStartVerse() throws Exception
	{
		AppMainActivity main = AppStartTest.start();
		main.getProject().setStartVerse("2");
		menuItem(main, R.id.menu_show_audio);
		click(main, PLAY);
		assertEquals("2", assertFollows(main, GEN1));
	}

	/** Shown audio stays shown through another book and back: the bar's Play plays the book's audio. */
	@Test
	public void audioBarAndMenuAgreeAfterAnotherBook() throws Exception
	{
		AppMainActivity main = AppStartTest.start();
		menuItem(main, R.id.menu_show_audio);
		click(main, PLAY);
		main.onBookSelected(1);
		idle(0);
		main.onBookSelected(0);
		idle(0);
		assertTrue(menu(main).findItem(R.id.menu_hide_audio).isVisible());
		assertTrue(button(main, PLAY).isShown());
		click(main, PLAY);
		assertTrue(player(main).isPlaying());
		assertEquals("1", assertFollows(main, GEN1));
	}

	@Test
	public void chapterWithoutAudioHasNoAudioItem()
	{
		AppMainActivity main = AppStartTest.start();
		main.onBookSelected(1);
		idle(0);
		assertEquals("Psalms", AppStartTest.label(main, R.id.spnBook));
		assertFalse(menu(main).findItem(R.id.menu_show_audio).isVisible());
		assertFalse(menu(main).findItem(R.id.menu_hide_audio).isVisible());
	}
}
