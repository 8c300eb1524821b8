/*
 * A popup dialog that shows one HTML note in a web view near the bottom of the screen, with the
 * content and background colour passed in as arguments by newInstance. onCreate reads the
 * arguments. onCreateView builds the web view and makes the window not focusable until
 * FootnoteShowListener runs, and onStart positions the window and loads the content. Links in the
 * note go to FootnoteWebViewClient, which passes them with the reference list from setReference to
 * the activity's PopupLinkListener.
 */
package org.renvaren.app.android.scripture.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import org.renvaren.app.android.common.components.CustomisedWebView;
import org.renvaren.app.android.common.util.DisplayUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.audio.PlaybackState;
import org.renvaren.app.lib.scripture.html.HtmlBuilder;
import org.renvaren.app.lib.scripture.model.ReferenceList;

public class FootnoteDialogFragment extends ScriptureFragment {
	/**
	 * Set in onAttach, and FootnoteWebViewClient sends every link through it.
	 */
	PopupLinkListener listener;

	/**
	 * Given by setReference. Link indexes from the note are resolved against this list.
	 */
	ReferenceList reference;
	private int backgroundColor;
	private CustomisedWebView footnoteView;
	private String content;

	private void loadContent() {
		footnoteView.loadDataWithBaseURL(HtmlBuilder.getBaseUrl(), content, "text/html", "UTF-8", null);
	}

	private void positionWindow() {
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// y is measured from the top of the screen.
		wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

		// For example, a 1000x2000 screen gives a 950x800 window at y = 2000 - 800 - 10 = 1190, so
		// its bottom edge sits 10 px above the screen bottom. When audio is not off, y becomes
		// 1140.
		int width = (int)(DisplayUtils.getScreenWidth(getActivity()) * 0.95);
		int height = (int)(DisplayUtils.getScreenHeight(getActivity()) * 0.4);
		wlp.width = width;
		wlp.height = height;

		int y = DisplayUtils.getScreenHeight(getActivity()) - height - 10;

		if (getAudioController().getState() != PlaybackState.OFF)
			y -= 50;

		wlp.y = y;

		window.setAttributes(wlp);

		// When dimming is off, the content behind the popup stays at full brightness.
		if (!isDimBehind())
			getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public static FootnoteDialogFragment newInstance(String content, int color) {
		FootnoteDialogFragment frag = new FootnoteDialogFragment();

		Bundle args = new Bundle();
		args.putString("content", content);
		args.putInt("backgroundColor", color);
		frag.setArguments(args);

		return frag;
	}

	public ReferenceList getReference() {
		return reference;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_footnote, container, false);
		footnoteView = (CustomisedWebView) view.findViewById(R.id.webView);

		footnoteView.setWebViewClient(new FootnoteWebViewClient(this));
		footnoteView.getSettings().setBuiltInZoomControls(false);
		footnoteView.getSettings().setSupportZoom(false);
		footnoteView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

		view.setBackgroundColor(backgroundColor);
		footnoteView.setBackgroundColor(backgroundColor);

		// not focusable until the dialog is shown (see FootnoteShowListener)
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// On API 19 and later the dialog's decor view takes the same system UI visibility flags as
		// the window of getActivity().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());

		getDialog().setOnShowListener(new FootnoteShowListener(this));
		getDialog().setCanceledOnTouchOutside(true);

		return view;
	}

	/**
	 * This is called when the Fragment is attached to its parent Activity.
	 * 
	 * @param activity
	 *            Parent Activity to which this Fragment has been attached.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (PopupLinkListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnPopupLinkListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		content = getArguments().getString("content");
		backgroundColor = getArguments().getInt("backgroundColor");

		// Shows the dialog without a title bar.
		setStyle(STYLE_NO_TITLE, 0); // dialog style without title
	}

	public void setReference(ReferenceList r) {
		reference = r;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the window is repositioned and the content reloaded each time
		// the dialog becomes visible again.
		getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		positionWindow();
		loadContent();
	}
}
