package org.renvaren.app.android.common.fragment;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments.
 */
public abstract class BaseDialogFragment extends DialogFragment
{
	protected boolean isDimBehind()
	{
		return true;
	}
}
