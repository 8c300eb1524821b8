package com.faithcomesbyhearing.dbt;

import android.os.Handler;
import android.os.Looper;

import com.faithcomesbyhearing.dbt.a.a;
import com.faithcomesbyhearing.dbt.a.b;
import com.faithcomesbyhearing.dbt.model.AudioLocation;
import com.faithcomesbyhearing.dbt.model.AudioPath;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the audio web-service SDK, which no registry serves; it lets the app's FCBH audio
 * source work without network. It answers from the local folder named by the system property
 * "dbt.audio.folder": the one location is that folder as served by this machine ("http", base
 * "localhost" and the folder's path: the download manager takes only HTTP URLs), and the paths are its
 * files (in the audio id's subfolder, if there is one) named book id, optional separator, chapter
 * number and extension, e.g. "MAT_01.mp3". Callbacks run on the main thread.
 */
public class g
{
	public static final String FOLDER_PROPERTY = "dbt.audio.folder";

	/** The key of the web service; a local folder needs none. */
	public static void a(String key)
	{
	}

	public static void a(final a callback)
	{
		final File folder = getFolder();
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (folder == null)
				{
					callback.a(missingFolder());
				}
				else
				{
					callback.a(Collections.singletonList(new AudioLocation("http", "localhost" + folder.getAbsolutePath())));
				}
			}
		});
	}

	public static void a(final String audioId, final String bookId, final String chapterId, final b callback)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				final File folder = getFolder();
				final List<AudioPath> paths = findPaths(folder, audioId, bookId, chapterId);
				post(new Runnable()
				{
					@Override
					public void run()
					{
						if (folder == null)
						{
							callback.a(missingFolder());
						}
						else
						{
							callback.a(paths);
						}
					}
				});
			}
		}.start();
	}

	private static List<AudioPath> findPaths(File folder, String audioId, String bookId, String chapterId)
	{
		List<AudioPath> paths = new ArrayList<AudioPath>();
		if (folder == null)
		{
			return paths;
		}
		String prefix = (audioId != null && new File(folder, audioId).isDirectory()) ? audioId + "/" : "";
		File[] files = new File(folder, prefix).listFiles();
		Pattern pattern = Pattern.compile(Pattern.quote(bookId) + "[ _.-]*0*(\\d+)\\.\\w+", Pattern.CASE_INSENSITIVE);
		if (files != null)
		{
			for (File file : files)
			{
				Matcher matcher = pattern.matcher(file.getName());
				if (file.isFile() && matcher.matches()
						&& (chapterId.isEmpty() || matcher.group(1).equals(chapterId)))
				{
					paths.add(new AudioPath(prefix + file.getName(), matcher.group(1)));
				}
			}
		}
		return paths;
	}

	private static File getFolder()
	{
		String path = System.getProperty(FOLDER_PROPERTY);
		File folder = (path == null) ? null : new File(path);
		return (folder != null && folder.isDirectory()) ? folder : null;
	}

	private static Exception missingFolder()
	{
		return new FileNotFoundException("No audio folder in system property " + FOLDER_PROPERTY);
	}

	private static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
