/*
 * Tests the chapter audio download on John 1, from the question dialog with its auto-download tick
 * to the DownloadManager request, the progress dialog, the completion broadcast and playback. It
 * also covers the offline toast and an FCBH source whose URL is looked up first. openJohn starts
 * the app and swaps the AsyncTask executor for a list, so progress tasks wait. It also serves a
 * copy of Genesis 1's audio under John's file name. complete plays the system's part for one
 * request.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.android.scripture.AudioPlaybackTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.renvaren.app.lib.common.app.AudioFile;
import org.renvaren.app.lib.common.app.Source;
import org.renvaren.app.lib.common.app.SourceType;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.dujsamdajdujniz.zhuang.AppMainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * John 1 of the sample has its audio at a loopback address. Robolectric's DownloadManager only records
 * requests, so the test does the system's part: it copies the file the request names from a local folder
 * ("served") to the destination and sends the completion broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * AsyncTask runnables queued while the executor is tasks::add; complete runs and clears them
	 * after the broadcast.
	 */
	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private File served;
	private AppMainActivity main;

	private void openJohn() throws Exception
	{
		main = AppStartTest.start();
		// Download progress tasks wait for the download; they run once the test has completed it
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		served = folder.newFolder();
		// Genesis 1's audio is served as JHN_01.wav, so the downloaded file is real audio whose
		// length register can read.
		Files.copy(new File("src/main/assets/audio/GEN_01.wav").toPath(), new File(served, "JHN_01.wav").toPath());
		main.onBookSelected(2);
		idle(0);
	}

	private Project project()
	{
		return ((ScriptureApplication) main.getApplication()).getProject();
	}

	private ShadowDownloadManager downloads()
	{
		return shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private static void answer(int button, boolean auto)
	{
		// The latest dialog must be the download question; with auto set, the first child of the
		// custom view's first child is clicked, the tick that turns on audio-auto-download, before
		// the button.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Download the audio for this chapter?", shadowOf(ask).getMessage().toString());
		if (auto)
			((ViewGroup) ((ViewGroup) ask.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0).performClick();
		ask.getButton(button).performClick();
		idle(0);
	}

	private void complete(long id) throws Exception
	{
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
		File destination = new File(request.getDestination().getPath());
		Files.copy(new File(served, request.getUri().getLastPathSegment()).toPath(), destination.toPath());
		// Gives Robolectric's MediaPlayer the wav's duration under the destination's file URI, so
		// playback of the downloaded file can run.
		register(DataSource.toDataSource("file://" + destination.getPath()), destination);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The broadcast carries this request's id; the first test shows the app finishes this
		// download even when the config already holds a later id.
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle(0);
		// The queued progress tasks run only now, after the download is marked successful.
		for (Runnable task : tasks)
			task.run();
		tasks.clear();
		idle(0);
	}

	@Test
	public void yesDownloadsAndPlaysAndAutoDownloadStopsAsking() throws Exception
	{
		openJohn();
		menuItem(main, R.id.menu_show_audio);
		// Declining enqueues nothing.
		answer(AlertDialog.BUTTON_NEGATIVE, false);
		assertEquals(0, downloads().getRequestCount());

		click(main, PLAY);
		// Yes with the tick saves audio-auto-download and enqueues the download.
		answer(AlertDialog.BUTTON_POSITIVE, true);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("audio-auto-download", false));
		long id = project().getConfig().getDownloadId();
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
		assertEquals("http://localhost/audio/JHN_01.wav", request.getUri().toString());
		// The destination is audio/web/JHN_01.wav under the app's external files directory.
		assertEquals(new File(main.getExternalFilesDir(null), "audio/web/JHN_01.wav").getPath(), request.getDestination().getPath());
		assertEquals("Downloading John 1", request.getTitle().toString());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());

		// A download queued later does not hide this one's completion
		DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		// Queues a second request and stores its id in the config as the current download.
		project().getConfig().setDownloadId(manager.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/x.wav"))));
		complete(id);
		assertFalse(progress.isShowing());
		assertTrue(player(main).isPlaying());
		assertEquals("1", assertFollows(main, "In the beginning"));
		click(main, PAUSE);

		// With the tick set, audio missing again is downloaded without a question
		new File(request.getDestination().getPath()).delete();
		menuItem(main, R.id.menu_hide_audio);
		menuItem(main, R.id.menu_show_audio);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Three requests: the first download, the one queued by hand, and this one, started
		// without the question because the tick is saved.
		assertEquals(3, downloads().getRequestCount());
	}

	@Test
	public void offlineAsksToConnect() throws Exception
	{
		openJohn();
		// With no active network, a toast asks to connect and neither a dialog nor a request
		// appears.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menuItem(main, R.id.menu_show_audio);
		assertEquals("Please connect to the internet to download audio.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(0, downloads().getRequestCount());
	}

	/** An FCBH source gets the file's URL from the audio service (its stand-in serves a local folder). */
	@Test
	public void fcbhAudioIsLocatedThroughTheServiceThenDownloaded() throws Exception
	{
		openJohn();
		// Names the folder the service lookup builds its URL from, as the expected URL below
		// shows.
		System.setProperty("dbt.audio.folder", served.getPath());
		AudioFile file = project().getAudioFile("JHN.1");
		// Clearing the URL and re-adding the file with an FCBH source makes the app ask the
		// service for the URL.
		file.setUrl(null);
		project().addAudioFile("JHN.1", file, new Source("dbt", SourceType.FCBH));
		menuItem(main, R.id.menu_show_audio);
		answer(AlertDialog.BUTTON_POSITIVE, false);
		// The lookup finishes off the main thread, so this polls up to 100 times, 20 ms apart, for
		// the request to appear.
		for (int i = 0; i < 100 && downloads().getRequestCount() == 0; i++)
		{
			Thread.sleep(20);
			idle(0);
		}
		long id = project().getConfig().getDownloadId();
		String url = "http://localhost" + served.getPath() + "/JHN_01.wav";
		assertEquals(url, shadowOf(downloads().getRequest(id)).getUri().toString());
		// The looked-up URL is also saved under audio-url-JHN-1.
		assertEquals(url, PreferenceManager.getDefaultSharedPreferences(main).getString("audio-url-JHN-1", ""));
		complete(id);
		click(main, PLAY);
		assertTrue(player(main).isPlaying());
		click(main, PAUSE);
	}
}
