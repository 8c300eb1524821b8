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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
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
 * (assets/samples/whole-book.cfg, picture-book.cfg), in landscape.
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
	}

	/**
	 * The picture book (samples/picture-book.cfg): full screen on black without the action bar, each
	 * chapter its picture alone; its audio starts at the start verse, and the audio bar's buttons move
	 * by chapter.
	 */
	@Test
	public void pictureBookIsFullScreenAndStartsAtTheStartVerse() throws Exception
	{
		sample = "samples/picture-book.cfg";
		register("GEN_01.wav", "GEN_02.wav");
		AppMainActivity main = AppStartTest.start();
		View root = main.getWindow().getDecorView();
		assertFalse(main.getSupportActionBar().isShowing());
		assertEquals(Color.BLACK, ((ColorDrawable) TwoPaneTest.pagers(root, new ArrayList<SwipeablePager>()).get(0).getBackground()).getColor());
		assertTrue(AppStartTest.webViews(root, new ArrayList<WebView>()).isEmpty());
		assertTrue(find(main.findViewById(R.id.pagerFrame), ImageView.class).isShown());

		AudioPlaybackTest.menuItem(main, R.id.menu_show_audio);
		AudioPlaybackTest.click(main, AudioPlaybackTest.PLAY);
		assertTrue(position(main) >= 300 && position(main) < 400);
		AudioPlaybackTest.click(main, AudioPlaybackTest.NEXT);
		assertEquals("2", AppStartTest.label(main, R.id.spnChapter));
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
