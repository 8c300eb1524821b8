/*
 * Once the footnote dialog is shown, this clears the FLAG_NOT_FOCUSABLE set in onCreateView. It
 * then passes the window's changed attributes to the window manager, so the change applies to the
 * window already on screen.
 */
package org.renvaren.app.android.scripture.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

class FootnoteShowListener implements DialogInterface.OnShowListener {
	final FootnoteDialogFragment fragment;

	FootnoteShowListener(FootnoteDialogFragment footnoteDialogFragment) {
		this.fragment = footnoteDialogFragment;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// the window was created not focusable; make it focusable now that it is shown
		this.fragment.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		((WindowManager) this.fragment.getActivity().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(
				this.fragment.getDialog().getWindow().getDecorView(), this.fragment.getDialog().getWindow().getAttributes());
	}
}
