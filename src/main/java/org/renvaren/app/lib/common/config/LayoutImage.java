package org.renvaren.app.lib.common.config;

/**
 * One border image, given by its asset path.
 */
public class LayoutImage
{
	private String filename;

	public String getFilename()
	{
		return filename;
	}
}
