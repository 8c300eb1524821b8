package org.renvaren.app.android.common.components;

import android.content.Context;
import android.widget.ScrollView;

/**
 * ScrollView named by OnScrollChangedListener as the view whose scroll changed.
 */
public class ObservableScrollView extends ScrollView
{
	public ObservableScrollView(Context context)
	{
		super(context);
	}
}
