package org.renvaren.app.android.common.components;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView used as a small clickable button.
 */
public class ButtonTextView extends TextView
{
	public ButtonTextView(Context context)
	{
		super(context);
		setClickable(true);
	}
}
