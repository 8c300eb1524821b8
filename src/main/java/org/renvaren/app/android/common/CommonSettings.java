/*
 * Loads drawables from the app's assets through the stored context.
 */
package org.renvaren.app.android.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Resources shared by all screens, read through the application context.
 */
public class CommonSettings
{
	private final Context context;

	public CommonSettings(Context context)
	{
		this.context = context;
	}

	public Drawable loadDrawable(String path) throws IOException
	{
		// An unknown path throws IOException here; once opened, the stream is closed in finally
		// even when decoding throws.
		InputStream in = context.getAssets().open(path);
		try
		{
			return Drawable.createFromStream(in, path);
		}
		finally
		{
			in.close();
		}
	}
}
