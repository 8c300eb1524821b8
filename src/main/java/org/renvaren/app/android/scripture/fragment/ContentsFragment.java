/*
 * Shows one contents screen of the project as HTML in a web view and moves between screens. A
 * tapped link is cut to its last path segment and stored in pendingLink, and a
 * ContentsCommandRunnable posted 100 ms later passes it to handleCommand. There 'S-' loads another
 * screen and 'R-' opens a reference through the activity's ContentsMenuListener. Each move pushes
 * the current screen id onto the app's screen history, which navigateBack and a rebuilt view pop.
 * onAttach requires the activity to implement ContentsMenuListener.
 */
package org.renvaren.app.android.scripture.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.renvaren.app.android.common.components.CustomisedWebView;
import org.renvaren.app.android.common.util.DisplayUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureState;
import org.renvaren.app.lib.scripture.config.AppConfig;
import org.renvaren.app.lib.scripture.contents.ContentsScreen;
import org.renvaren.app.lib.scripture.html.ContentsHtmlBuilder;
import org.renvaren.app.lib.scripture.html.HtmlBuilder;
import org.renvaren.app.lib.scripture.model.Reference;

public class ContentsFragment extends BaseScriptureFragment {
	private LinearLayout rootLayout;
	private CustomisedWebView webView;
	private String screenId;
	private ContentsHtmlBuilder htmlBuilder;

	/**
	 * Set in onAttach from the activity.
	 */
	ContentsMenuListener listener = null;

	private Handler handler = new Handler();
	/**
	 * Created in onCreateView, and handleLink posts and cancels this same instance.
	 */
	private Runnable pendingRunnable;
	String pendingLink = "";

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(LinearLayout rootLayout) {
		webView = new CustomisedWebView(getActivity());
		rootLayout.addView(webView);

		webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new ContentsWebViewClient(this));

		loadContents();
	}

	private void loadContents() {
		String html = buildContentsHtml();
		webView.loadDataWithBaseURL(HtmlBuilder.getBaseUrl(), html, "text/html", "UTF-8", null);
	}

	private String buildContentsHtml() {
		String html = "";
		// An unknown screen id gives an empty page and leaves the contents' current item
		// unchanged. A found screen becomes the current item, and a new builder renders it.
		ContentsScreen screen = getProject().getContents().getScreens().getScreen(screenId);
		if (screen != null) {
			getProject().getContents().setCurrentItem(screen.getItem());
			htmlBuilder = ScriptureState.INSTANCE.createPanelState();
			html = htmlBuilder.buildHtml(screen);
		}

		return html;
	}

	/**
	 * Re-posting cancels a run that has not started yet, so of several links tapped within 100 ms
	 * only the last is handled. For example, taps on S-a and S-b 50 ms apart load only b.
	 * Returning true keeps the web view from loading the link.
	 */
	boolean handleLink(String url) {
		int n = url.lastIndexOf("/");
		if (n >= 0)
			url = url.substring(n + 1);
		pendingLink = url;
		handler.removeCallbacks(pendingRunnable);
		handler.postDelayed(pendingRunnable, 100);
		return true;
	}

	/**
	 * Links with any other prefix are ignored.
	 */
	void handleCommand(String url) {
		if (url.startsWith("S-"))
			showScreen(url.substring(2));
		else if (url.startsWith("R-"))
			openReference(url.substring(2));
	}

	private void openReference(String target) {
		// The current screen is pushed before leaving, so navigateBack() can return to it.
		getApp().addScreenToHistory(screenId);

		listener.onReferenceSelected(new Reference(target));
	}

	private void showScreen(String target) {
		// The current id is pushed before it is replaced, so navigateBack returns to it.
		getApp().addScreenToHistory(screenId);
		screenId = target;
		loadContents();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (listener != null)
			listener.onContentsReset();
		prepareFragment();
		// Back from a passage rebuilds the view: it returns to the screen pushed when it was left.
		String shown = screenId;
		// On a fresh fragment screenId is still null, so the argument's screen is shown. When the
		// field already held a screen and history is not empty, the last pushed screen replaces
		// the argument.
		screenId = getArguments().getString("screen-id");
		if (shown != null && getApp().canNavigateBack())
			screenId = getApp().popScreenHistory();

		rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_contents, container, false);

		setupWebView(rootLayout);

		pendingRunnable = new ContentsCommandRunnable(this);

		return rootLayout;
	}

	/**
	 * Does nothing when the history is empty, and going back pushes nothing.
	 */
	public void navigateBack() {
		if (getApp().canNavigateBack()) {
			screenId = getApp().popScreenHistory();

			loadContents();
		}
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
			listener = (ContentsMenuListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnContentsMenuListener");
		}
	}

	/**
	 * Re-colours the background and reloads the screen.
	 */
	public void onSettingsChanged() {
		AppConfig config = getConfig();
		String bgColor = config.getBackgroundColor();
		// Color.WHITE is passed as the default value for parsing. rootLayout must exist, so this
		// needs onCreateView to have run.
		int bgColorValue = DisplayUtils.parseColor(bgColor, Color.WHITE);
		rootLayout.setBackgroundColor(bgColorValue);

		loadContents();
	}

	/**
	 * The screen id travels in the arguments and is read in onCreateView.
	 */
	public static ContentsFragment newInstance(String screenId) {
		ContentsFragment frag = new ContentsFragment();

		Bundle args = new Bundle();
		args.putString("screen-id", screenId);

		frag.setArguments(args);

		return frag;
	}
}
