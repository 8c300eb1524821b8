/*
 * Builds paths, checks for and creates folders, and writes lists of lines as UTF-8 text. Callers
 * get no error signal, so a failed write or a failed folder creation looks the same to them as a
 * good one.
 */
package org.renvaren.app.android.common.io;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Static file and path helpers. Failures are logged, not thrown.
 */
public class FileUtils
{
	public static String joinPath(String folder, String name)
	{
		return new File(folder, name).getPath();
	}

	public static String getFilePath(Context context, String path, String folder)
	{
		File file = new File(new File(context.getFilesDir(), folder), path);
		// The absolute path is returned only when the file exists under filesDir/folder. Otherwise
		// the relative form is returned, e.g. folder "images" and path "a.png" give
		// "images/a.png".
		return file.exists() ? file.getAbsolutePath() : folder + "/" + path;
	}

	public static boolean exists(String path)
	{
		return new File(path).exists();
	}

	public static void ensureFolder(String path)
	{
		File folder = new File(path);
		// mkdirs runs only when the path is not already a directory, so an existing folder logs
		// nothing.
		if (!folder.isDirectory() && !folder.mkdirs())
		{
			Log.e("FileUtils", "Could not create folder " + path);
		}
	}

	public static void writeLines(List<String> lines, String path)
	{
		try
		{
			Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
			try
			{
				for (String line : lines)
				{
					writer.write(line);
					writer.write('\n');
				}
			}
			finally
			{
				// Closing in finally releases the file even when a write throws part way through
				// the lines.
				writer.close();
			}
		}
		catch (IOException e)
		{
			Log.e("FileUtils", "Could not write " + path, e);
		}
	}
}
