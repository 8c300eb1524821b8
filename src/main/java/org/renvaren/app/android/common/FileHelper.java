/*
 * Treats a path without a leading slash as an asset and any other path as a file; the external
 * reads join asset-style paths onto the app's external files folder. readLines is the single
 * reading point: readText and the external variants build on it, so a read failure in any of them
 * comes back as null plus a message in errorMessage. bookFileExists chooses between disk and
 * assets from the project's flag.
 */
package org.renvaren.app.android.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.android.common.io.FileUtils;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.validation.BookFiles;

/**
 * Reads the project's text files from the app's assets, from absolute paths, or from the app's
 * external storage folder. Relative paths are asset paths. A failed read returns null and keeps
 * the message for getErrorMessage. Books are read from the "books" folder, in external storage when
 * the project has external files.
 */
public class FileHelper implements CommonApp, BookFiles
{
	private final Context context;
	private Project project;
	private File externalRoot;
	/**
	 * Keeps the last failure only; a later successful read does not clear it.
	 */
	private String errorMessage = "";

	public FileHelper(Context context, Project project)
	{
		this.context = context;
		this.project = project;
		// Queried again by reload.
		this.externalRoot = context.getExternalFilesDir(null);
	}

	/**
	 * Any path not starting with "/" counts as an asset path, including relative paths such as
	 * "books/a.txt".
	 */
	public static boolean isAssetPath(String path)
	{
		return !path.startsWith("/");
	}

	public static void createFolder(String path)
	{
		FileUtils.ensureFolder(path);
	}

	public void init(Project project)
	{
		this.project = project;
	}

	@Override
	public void reload()
	{
		externalRoot = context.getExternalFilesDir(null);
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public String getExternalFolder(String subfolder)
	{
		return new File(externalRoot, subfolder).getAbsolutePath();
	}

	@Override
	public boolean bookFileExists(String filename)
	{
		// When the project keeps its files externally, or the resolved path is absolute, existence
		// is checked on disk; otherwise the asset is opened and closed just to test that it
		// exists.
		String path = FileUtils.getFilePath(context, filename, "books");
		if (project.hasExternalFiles() || !isAssetPath(path))
		{
			return new File(getExternalPath(path)).exists();
		}
		try
		{
			context.getAssets().open(path).close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public List<String> readLines(String path, boolean isAsset)
	{
		List<String> lines = new ArrayList<String>();
		try
		{
			// Text is decoded as UTF-8 whatever the platform default is.
			BufferedReader reader = new BufferedReader(new InputStreamReader(open(path, isAsset), "UTF-8"));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					lines.add(line);
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			errorMessage = "Could not read file: " + path;
			// Lines read before the failure are dropped, so callers see null rather than a
			// truncated list.
			lines = null;
		}
		return lines;
	}

	public List<String> readExternalLines(String path)
	{
		return readLines(getExternalPath(path), false);
	}

	public StringBuilder readText(String path, boolean isAsset)
	{
		List<String> lines = readLines(path, isAsset);
		if (lines == null)
		{
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (String line : lines)
		{
			// Each line gets a trailing newline, so the text ends with one even if the file did
			// not, and CRLF line ends come back as LF.
			text.append(line).append('\n');
		}
		return text;
	}

	public String readExternalText(String path)
	{
		StringBuilder text = readText(getExternalPath(path), false);
		return text != null ? text.toString() : null;
	}

	private String getExternalPath(String path)
	{
		// Absolute paths are kept as they are; relative ones are placed under the external folder,
		// e.g. "books/x.usfm" becomes externalRoot/books/x.usfm.
		return isAssetPath(path) ? new File(externalRoot, path).getAbsolutePath() : path;
	}

	private InputStream open(String path, boolean isAsset) throws IOException
	{
		return isAsset ? context.getAssets().open(path) : new FileInputStream(path);
	}
}
