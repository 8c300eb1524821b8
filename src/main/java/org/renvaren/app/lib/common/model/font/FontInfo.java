package org.renvaren.app.lib.common.model.font;

/**
 * A configured font family and the direction of the script it is used for.
 */
public class FontInfo
{
	private final String family;
	private final boolean rightToLeft;

	public FontInfo(String family, boolean rightToLeft)
	{
		this.family = family;
		this.rightToLeft = rightToLeft;
	}

	public String getFamily()
	{
		return family;
	}

	public boolean isRightToLeft()
	{
		return rightToLeft;
	}
}
