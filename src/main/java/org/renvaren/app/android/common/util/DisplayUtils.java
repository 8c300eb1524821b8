/*
 * Turns colour strings into ints with a fallback, builds top-to-bottom two-colour gradients from
 * them, and reads sizes and density from the context's display metrics.
 */
package org.renvaren.app.android.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import org.renvaren.app.lib.common.util.StringUtils;

/**
 * Colour parsing and screen size helpers.
 */
public class DisplayUtils
{
	public static int parseColor(String color, int defaultColor)
	{
		if (StringUtils.isEmpty(color))
		{
			return defaultColor;
		}
		try
		{
			// A null or empty string and an unknown colour, which makes Color.parseColor throw
			// IllegalArgumentException, both yield the default.
			return Color.parseColor(color.trim());
		}
		catch (IllegalArgumentException e)
		{
			return defaultColor;
		}
	}

	public static GradientDrawable createGradient(String topColor, String bottomColor)
	{
		// A missing or bad colour becomes transparent, so that end of the gradient fades out
		// instead of failing.
		int[] colors = { parseColor(topColor, Color.TRANSPARENT), parseColor(bottomColor, Color.TRANSPARENT) };
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	}

	public static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dpToPx(Context context, int dp)
	{
		// Rounds dp times density, e.g. 10 dp at density 1.5 gives 15 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static void shrinkToFit(TextView view, int maxWidth)
	{
		float textWidth = view.getPaint().measureText(view.getText().toString());
		if (textWidth > maxWidth)
		{
			// Scales the size by maxWidth/textWidth, e.g. 300 px of text at size 20 px with a 240
			// px limit becomes 16 px. Text that already fits keeps its size.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * maxWidth / textWidth);
		}
	}
}
