package org.renvaren.app.android.scripture.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.renvaren.app.android.scripture.R;

/**
 * A dialog that shows a progress bar.
 */
public class ProgressDialog2 extends Dialog {

	public ProgressDialog2(Context context) {
		super(context, R.style.SrProgressDialog);
	}

	/**
	 * Simplified version, for an indeterminate progress bar (no title or message).
	 */
	public static ProgressDialog2 showProgress(Context context) {
		// Uses an empty title and empty message; the overload below sets the other defaults.
		return showProgress(context, "", "", false);
	}

	/**
	 * Simplified version with typical defaults.
	 */
	public static ProgressDialog2 showProgress(Context context, CharSequence title,
											   CharSequence message, boolean indeterminate) {
		// Not cancelable, with no cancel listener.
		return showProgress(context, title, message, indeterminate, false, null);
	}

	/**
	 * Prepare, show and return the dialog with the progress bar.
	 */
	public static ProgressDialog2 showProgress(Context context, CharSequence title,
						CharSequence message, boolean indeterminate, boolean cancelable,
						DialogInterface.OnCancelListener cancelListener) {
		// The returned dialog is already showing, so the caller must dismiss it.
		ProgressDialog2 dialog = new ProgressDialog2(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		ProgressBar progress = new ProgressBar(context);
		// The bar keeps its own size instead of filling the dialog.
		dialog.addContentView(progress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		return dialog;
	}
}
