package org.renvaren.app.android.common;

import android.content.DialogInterface;

/**
 * OK button of the access code dialog: passes the entered text to the activity for checking.
 */
class AccessCodeListener implements DialogInterface.OnClickListener
{
	final BaseActivity activity;

	AccessCodeListener(BaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.checkAccessCode(activity.accessCodeEntry.getText().toString());
	}
}
