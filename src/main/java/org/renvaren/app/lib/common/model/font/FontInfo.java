package org.renvaren.app.lib.common.model.font;

/**
 * A configured font family and the direction of the script it is used for.
 */
public class FontInfo
{
	private boolean rightToLeft;

	public boolean isRightToLeft()
	{
		return rightToLeft;
	}
}
