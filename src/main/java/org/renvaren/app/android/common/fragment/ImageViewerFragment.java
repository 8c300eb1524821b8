/*
 * Shows one image full screen in a zoomable TouchImageView on a black background. newInstance puts
 * the path into the fragment's arguments under "image-url". onCreate sets the full-screen no-title
 * style, and onCreateView reads the path back and passes it to loadImage, which picks the loader
 * by path kind.
 */
package org.renvaren.app.android.common.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import org.renvaren.app.android.common.CommonSettings;
import org.renvaren.app.android.common.FileHelper;
import org.renvaren.app.android.common.components.TouchImageView;

/**
 * Full-screen dialog showing one image, which the user can zoom and pan. The image path is an
 * asset path or an absolute file path.
 */
public class ImageViewerFragment extends BaseDialogFragment
{
	public static ImageViewerFragment newInstance(String imageUrl)
	{
		ImageViewerFragment fragment = new ImageViewerFragment();
		Bundle args = new Bundle();
		// The key must match the one read in onCreateView, or the view gets a null path.
		args.putString("image-url", imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		TouchImageView imageView = new TouchImageView(getActivity());
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setImageDrawable(loadImage(getArguments().getString("image-url")));
		return imageView;
	}

	private Drawable loadImage(String path)
	{
		// Paths FileHelper does not mark as asset paths are decoded straight from the file system
		// by Drawable.createFromPath. Asset paths go through CommonSettings.
		if (!FileHelper.isAssetPath(path))
		{
			return Drawable.createFromPath(path);
		}
		try
		{
			return new CommonSettings(getActivity()).loadDrawable(path);
		}
		catch (IOException e)
		{
			// A failed asset read is logged and null is returned instead of throwing, so the
			// dialog still opens without an image.
			Log.e("ImageViewer", "Could not open " + path, e);
			return null;
		}
	}
}
