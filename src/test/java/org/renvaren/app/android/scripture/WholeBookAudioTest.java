package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.components.SwipeablePager;
import org.renvaren.app.lib.common.config.PageAnimation;
import org.renvaren.app.lib.scripture.ProjectUtils;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Whole-book audio and a picture book, from the further sample configurations
 * (assets/samples/whole-book.cfg, picture-book.cfg), in landscape and turned to it or from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = WholeBookAudioTest.WholeBookSample.class,
		instrumentedPackages = "org.renvaren.app.lib.scripture.ProjectUtils")
public class WholeBookAudioTest
{
	static String sample;

	/** Selects a further sample configuration instead of the first top-level *.cfg asset. */
	@Implements(ProjectUtils.class)
	public static class WholeBookSample
	{
		@Implementation
		protected static String findConfigFile(List<String> topLevelAssetNames)
		{
			return sample;
		}
	}

	static void register(String... names) throws Exception
	{
		DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
		for (String name : names) {
			AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("audio/" + name);
			AudioPlaybackTest.register(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
					new File("src/main/assets/audio", name));
		}
	}

	static <T extends View> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	static int position(AppMainActivity main)
	{
		return AudioPlaybackTest.player(main).getCurrentPosition();
	}

	/** How the pager's pages change now (landscape whole-book audio: fade while playing, else slide over). */
	static Object transition(AppMainActivity main)
	{
		Object transformer = ReflectionHelpers.getField(find(main.getWindow().getDecorView(), SwipeablePager.class), "mPageTransformer");
		return ReflectionHelpers.getField(transformer, "animation");
	}

	/** Plays on in steps, leaving time to the playback monitor's thread (200 ms ticks) at each. */
	static void play(int ms) throws InterruptedException
	{
		for (int i = 0; i < ms / 100; i++) {
			Thread.sleep(40);
			AudioPlaybackTest.idle(100);
		}
	}

	/** The overlay shows the text of a verse of the chapter shown. */
	static void assertShowsVerseOfPage(AppMainActivity main, TextView overlay)
	{
		String text = overlay.getText().toString();
		assertTrue(text, text.length() > 20 && AppStartTest.pageText(main).contains(text));
	}

	/**
	 * Plays Genesis from its one file: the overlay bar's seek bar and time move, the phrase text
	 * shows, the page follows the audio into chapter 2, a drag moves audio and page, and the
	 * fullscreen buttons hide and bring back the bars.
	 */
	@Test
	public void wholeBookAudioFollowsItsChapters() throws Exception
	{
		sample = "samples/whole-book.cfg";
		register("GEN.wav");
		AppMainActivity main = AppStartTest.start();
		SeekBar seek = find(main.findViewById(R.id.pagerFrame), SeekBar.class);
		ViewGroup bar = (ViewGroup) seek.getParent();
		TextView time = (TextView) bar.getChildAt(3);
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.pagerFrame);
		TextView overlay = (TextView) frame.getChildAt(frame.getChildCount() - 1);
		AudioPlaybackTest.menuItem(main, R.id.menu_show_audio);
		assertEquals("0:00 / 0:03", time.getText().toString());

		bar.getChildAt(0).performClick();
		play(1300);
		assertTrue(seek.getProgress() > 0);
		assertEquals(PageAnimation.FADE, transition(main));
		assertEquals("0:01 / 0:03", time.getText().toString());
		assertShowsVerseOfPage(main, overlay);
		for (int i = 0; i < 30 && AppStartTest.label(main, R.id.spnChapter).equals("1"); i++)
			play(100);
		assertEquals("2", AppStartTest.label(main, R.id.spnChapter));
		assertTrue(position(main) >= 2100);
		for (int i = 0; i < 30 && !AudioPlaybackTest.player(main).isPlaying(); i++)
			play(100);
		play(200);
		assertShowsVerseOfPage(main, overlay);

		// A drag back into chapter 1 (progress 300 of 2000: 450 ms of 3000) shows it, its audio paused at its start
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 300, true);
		AudioPlaybackTest.idle(1500);
		assertEquals("1", AppStartTest.label(main, R.id.spnChapter));
		assertEquals(0, position(main));
		assertFalse(AudioPlaybackTest.player(main).isPlaying());
		assertEquals(PageAnimation.SLIDE_OVER, transition(main));
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1500, true);
		AudioPlaybackTest.idle(1500);
		assertEquals("2", AppStartTest.label(main, R.id.spnChapter));
		assertEquals(2100, position(main));
		// Its timings were read once for the book, whatever chapters were shown
		assertEquals(10, main.getProject().getCurrentBook().getAudioSegments().get(0).getVerses().size());

		// The screen behind is black; fullscreen hides the action and system bars, the exit button brings them back
		assertEquals(Color.BLACK, ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor());
		bar.getChildAt(4).performClick();
		AudioPlaybackTest.idle(0);
		assertFalse(main.getSupportActionBar().isShowing());
		assertTrue(main.isFullScreen());
		assertEquals(View.VISIBLE, bar.getChildAt(5).getVisibility());
		bar.getChildAt(5).performClick();
		AudioPlaybackTest.idle(0);
		assertTrue(main.getSupportActionBar().isShowing());
		assertFalse(main.isFullScreen());

		// A page shrunk as it slid over is full size again once the pages fade
		View page = new View(main);
		ViewPager.PageTransformer pages = ReflectionHelpers.getField(find(main.getWindow().getDecorView(), SwipeablePager.class), "mPageTransformer");
		pages.transformPage(page, -0.5f);
		assertTrue(page.getScaleX() < 1f);
		bar.getChildAt(0).performClick();
		play(200);
		assertEquals(PageAnimation.FADE, transition(main));
		pages.transformPage(page, -0.5f);
		assertEquals(1f, page.getScaleX(), 0f);
	}

	/** The chapter label and the audio's position after a step of the audio bar's buttons. */
	static void step(AppMainActivity main, int button, String chapter, int position)
	{
		AudioPlaybackTest.click(main, button);
		assertEquals(chapter, AppStartTest.label(main, R.id.spnChapter));
		assertEquals(position, position(main));
	}

	/**
	 * The picture book (samples/picture-book.cfg): full screen on black without the action bar, each
	 * chapter its picture alone; turned to portrait, the audio bar's chapter and verse buttons move
	 * the picture and the book's one audio file together.
	 */
	@Test
	public void pictureBookIsFullScreenAndItsButtonsMovePictureAndAudio() throws Exception
	{
		sample = "samples/picture-book.cfg";
		register("XXA.wav");
		AppMainActivity main = AppStartTest.start();
		View root = main.getWindow().getDecorView();
		assertFalse(main.getSupportActionBar().isShowing());
		assertEquals(Color.BLACK, ((ColorDrawable) TwoPaneTest.pagers(root, new ArrayList<SwipeablePager>()).get(0).getBackground()).getColor());
		assertTrue(AppStartTest.webViews(root, new ArrayList<WebView>()).isEmpty());
		assertTrue(find(main.findViewById(R.id.pagerFrame), ImageView.class).isShown());

		main = AppStartTest.turn("+port");
		AudioPlaybackTest.click(main, AudioPlaybackTest.PLAY);
		assertTrue(AudioPlaybackTest.player(main).isPlaying());
		step(main, AudioPlaybackTest.NEXT, "2", 1000);
		step(main, AudioPlaybackTest.PREV, "1", 0);
		step(main, AudioPlaybackTest.FORWARD, "2", 1000);
		step(main, AudioPlaybackTest.REWIND, "1", 0);
	}

	/** Turned to landscape on a book without an introduction, with its audio not shown, the overlay bar plays its whole-book audio. */
	@Test
	public void wholeBookAudioPlaysAfterATurn() throws Exception
	{
		sample = "samples/whole-book.cfg";
		RuntimeEnvironment.setQualifiers("+port");
		AppMainActivity main = AppStartTest.start();
		File downloaded = new File(main.getExternalFilesDir(null), "audio/web");
		downloaded.mkdirs();
		for (String[] copy : new String[][] { { "GEN.wav", "JHN.wav" }, { "music.wav", "music.wav" } })
		{
			File file = new File(downloaded, copy[1]);
			Files.copy(new File("src/main/assets/audio", copy[0]).toPath(), file.toPath());
			AudioPlaybackTest.register(DataSource.toDataSource("file://" + file.getPath()), file);
		}
		main.onBookSelected(1);
		AudioPlaybackTest.idle(0);
		AppMainActivity turned = AppStartTest.turn("+land");
		assertEquals("John", AppStartTest.label(turned, R.id.spnBook));
		assertEquals("1", AppStartTest.label(turned, R.id.spnChapter));
		// The turn opens the book in audio mode: the overlay bar's Play is there without Show Audio
		SeekBar seek = find(turned.findViewById(R.id.pagerFrame), SeekBar.class);
		ViewGroup bar = (ViewGroup) seek.getParent();
		assertTrue(bar.getChildAt(0).isShown());
		assertTrue(AudioPlaybackTest.menu(turned).findItem(R.id.menu_hide_audio).isVisible());
		bar.getChildAt(0).performClick();
		MediaSampleTest.waitFor(() -> AudioPlaybackTest.player(turned).isPlaying());
		play(1300);
		assertTrue(seek.getProgress() > 0);
		assertTrue(((TextView) bar.getChildAt(3)).getText().toString().startsWith("0:01"));
	}

	/** John's whole-book audio is to download: a yes queues its one file. */
	@Test
	public void wholeBookAudioAndItsBackgroundAreDownloaded()
	{
		sample = "samples/whole-book.cfg";
		AppMainActivity main = AppStartTest.start();
		main.onBookSelected(1);
		AudioPlaybackTest.idle(0);
		AudioPlaybackTest.menuItem(main, R.id.menu_show_audio);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AudioPlaybackTest.idle(0);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		assertEquals("http://localhost/audio/JHN.wav",
				shadowOf(downloads.getRequest(main.getProject().getConfig().getDownloadId())).getUri().toString());
		// The book's background audio waits in the queue
		assertEquals("http://localhost/audio/music.wav", ScriptureState.INSTANCE.getDownloadQueue().nextRequest().getAudioFile().getUrl());
	}
}
