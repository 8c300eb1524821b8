package org.renvaren.app.lib.scripture.config;

import java.util.HashMap;
import java.util.Map;

import org.renvaren.app.lib.common.config.ImageLocation;
import org.renvaren.app.lib.common.config.LayoutImage;
import org.renvaren.app.lib.common.config.ScreenOrientation;

/**
 * The border images of the page, by location and screen orientation.
 */
public class BorderImages
{
	private final Map<String, LayoutImage> images = new HashMap<String, LayoutImage>();

	public LayoutImage getImage(ImageLocation location, ScreenOrientation orientation)
	{
		return images.get(location + "/" + orientation);
	}
}
