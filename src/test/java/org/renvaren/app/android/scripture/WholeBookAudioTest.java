package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.lib.scripture.ProjectUtils;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.util.DataSource;

/**
 * Genesis with one audio file for the whole book, and a picture book, from the third sample
 * configuration (assets/samples/whole-book.cfg), in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = WholeBookAudioTest.WholeBookSample.class,
		instrumentedPackages = "org.renvaren.app.lib.scripture.ProjectUtils")
public class WholeBookAudioTest
{
	@Implements(ProjectUtils.class)
	public static class WholeBookSample
	{
		@Implementation
		protected static String findConfigFile(List<String> topLevelAssetNames)
		{
			return "samples/whole-book.cfg";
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
		DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("audio/GEN.wav");
		AudioPlaybackTest.register(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
				new File("src/main/assets/audio/GEN.wav"));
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
}
