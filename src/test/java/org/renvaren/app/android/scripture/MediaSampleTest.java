package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.util.function.BooleanSupplier;

import com.flaviofaria.kenburnsview.Transition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.components.SwipeablePager;
import org.renvaren.app.android.common.components.ZoomTapImageView;
import org.renvaren.app.android.scripture.audio.AudioController;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * A further sample configuration (assets/samples/media.cfg): music beside the reading of Genesis 1, silence
 * after its file and through Genesis 2, the animated sky of Genesis 2, Genesis locked to portrait, no swiping.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WholeBookAudioTest.WholeBookSample.class, instrumentedPackages = "org.renvaren.app.lib.scripture.ProjectUtils")
public class MediaSampleTest
{
	/** The asset audio and the raw silence files, with their real durations. */
	@Before
	public void registerAudio() throws Exception
	{
		WholeBookAudioTest.sample = "samples/media.cfg";
		WholeBookAudioTest.register("GEN_02.wav", "music.wav");
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(R.raw.silence_10sec);
		AudioPlaybackTest.register(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
				new File("src/main/res/raw/silence_10sec.wav"));
	}

	static float zoom(ZoomTapImageView sky)
	{
		sky.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
		float[] values = new float[9];
		sky.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Waits for what a timer thread does (up to 5 s, as a slow machine may need). */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			AudioPlaybackTest.idle(0);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void musicPlaysBesideTheReadingThroughSilenceAndFadesOut() throws Exception
	{
		AppMainActivity main = AppStartTest.start();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		SwipeablePager pager = WholeBookAudioTest.find(main.getWindow().getDecorView(), SwipeablePager.class);
		long now = SystemClock.uptimeMillis();
		pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
		assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 100, 0)));
		assertFalse(pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0)));

		AudioPlaybackTest.menuItem(main, R.id.menu_show_audio);
		AudioPlaybackTest.click(main, AudioPlaybackTest.PLAY);
		AudioController audio = ((ScriptureApplication) main.getApplication()).getAudioController();
		MediaPlayer music = audio.getExtraPlayer();
		MediaPlayer silence = audio.getMainPlayer();
		assertTrue(music.isPlaying());
		assertFalse(silence.isPlaying());
		waitFor(silence::isPlaying);

		// Genesis 1 ends; the music plays on beside Genesis 2 (its alternate file), whose sky pans and zooms
		// over the 0.9 s of its file
		AudioPlaybackTest.idle(2000);
		assertEquals("2", AppStartTest.label(main, R.id.spnChapter));
		MediaPlayer reading = audio.getMainPlayer();
		assertTrue(reading.isPlaying());
		assertSame(music, audio.getExtraPlayer());
		assertTrue(music.isPlaying());
		ZoomTapImageView sky = WholeBookAudioTest.find(main.getWindow().getDecorView(), ZoomTapImageView.class);
		float start = zoom(sky);
		Thread.sleep(400);
		assertNotEquals(start, zoom(sky), 0.1f);
		assertEquals(900, ((Transition) ReflectionHelpers.getField(sky, "mCurrentTrans")).getDuration());

		// The file ends and 0.6 s of silence follows
		AudioPlaybackTest.idle(900);
		assertTrue(audio.getMainPlayer().isPlaying());
		assertFalse(reading == audio.getMainPlayer());

		// Genesis 2 is the last chapter: the music fades out
		AudioPlaybackTest.idle(600);
		waitFor(() -> audio.getExtraPlayer() == null);
		assertEquals(0f, shadowOf(music).getLeftVolume(), 0f);
	}

	/** Next while the music plays: the music starts again for Genesis 2, and the player it replaces is released. */
	@Test
	public void nextReleasesTheReplacedMusicPlayer() throws Exception
	{
		AppMainActivity main = AppStartTest.start();
		AudioPlaybackTest.menuItem(main, R.id.menu_show_audio);
		AudioPlaybackTest.click(main, AudioPlaybackTest.PLAY);
		AudioController audio = ((ScriptureApplication) main.getApplication()).getAudioController();
		MediaPlayer music = audio.getExtraPlayer();
		waitFor(audio.getMainPlayer()::isPlaying);
		AudioPlaybackTest.click(main, AudioPlaybackTest.NEXT);
		assertEquals("2", AppStartTest.label(main, R.id.spnChapter));
		assertNotSame(music, audio.getExtraPlayer());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}
}
