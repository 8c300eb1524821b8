package org.renvaren.app.lib.common.util;

/**
 * Colour conversions for injected JavaScript.
 */
public class ColorUtils
{
	/**
	 * A CSS colour "#rgb", "#rrggbb" or "rgb(r, g, b)" becomes the array literal "[r, g, b]", for
	 * example "#ff8000" gives "[255, 128, 0]". Any other colour is returned as a quoted string.
	 */
	public static String toJavaScriptColor(String color)
	{
		int[] rgb = parse(color.trim());
		if (rgb == null)
			return "'" + color + "'";
		return "[" + rgb[0] + ", " + rgb[1] + ", " + rgb[2] + "]";
	}

	private static int[] parse(String color)
	{
		try
		{
			if (color.startsWith("#") && color.length() == 4)
			{
				int[] rgb = new int[3];
				for (int i = 0; i < 3; i++)
					rgb[i] = Integer.parseInt(color.substring(i + 1, i + 2), 16) * 17;
				return rgb;
			}
			if (color.startsWith("#") && color.length() == 7)
			{
				int[] rgb = new int[3];
				for (int i = 0; i < 3; i++)
					rgb[i] = Integer.parseInt(color.substring(2 * i + 1, 2 * i + 3), 16);
				return rgb;
			}
			if (color.startsWith("rgb(") && color.endsWith(")"))
			{
				String[] parts = color.substring(4, color.length() - 1).split(",");
				int[] rgb = new int[3];
				for (int i = 0; i < 3; i++)
					rgb[i] = Integer.parseInt(parts[i].trim());
				return rgb;
			}
		}
		catch (RuntimeException e)
		{
			return null;
		}
		return null;
	}
}
