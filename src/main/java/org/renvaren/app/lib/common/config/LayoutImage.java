package org.renvaren.app.lib.common.config;

/**
 * One border image, given by its asset path.
 */
public class LayoutImage
{
	private final String filename;

	public LayoutImage(String filename)
	{
		this.filename = filename;
	}

	public String getFilename()
	{
		return filename;
	}
}
