package org.renvaren.app.android.scripture.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

class FootnoteShowListener implements DialogInterface.OnShowListener {
	final FootnoteDialogFragment dialog;

	FootnoteShowListener(FootnoteDialogFragment footnoteDialogFragment) {
		this.dialog = footnoteDialogFragment;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// the window was created not focusable; make it focusable now that it is shown
		this.dialog.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// The decor view is relaid out with the changed attributes, so the shown window picks up
		// the cleared flag.
		WindowManager wm = (WindowManager) this.dialog.getActivity().getSystemService(Context.WINDOW_SERVICE);
		wm.updateViewLayout(this.dialog.getDialog().getWindow().getDecorView(), this.dialog.getDialog().getWindow().getAttributes());
	}
}
