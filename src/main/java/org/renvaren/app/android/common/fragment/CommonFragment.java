/*
 * Supplies a bare WebView as the dialog's content view, then calls the subclass's loadContent from
 * onViewCreated, once that view exists.
 */
package org.renvaren.app.android.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.renvaren.app.lib.common.ContentProvider;

/**
 * Dialog fragment showing a web view that the subclass fills in loadContent once the view exists.
 */
public abstract class CommonFragment extends BaseDialogFragment
{
	private WebView webView;

	/**
	 * Stores the book number under "book" in a fresh arguments bundle, replacing any arguments set
	 * before.
	 */
	public static void initArguments(Fragment fragment, int book)
	{
		Bundle args = new Bundle();
		args.putInt("book", book);
		fragment.setArguments(args);
	}

	protected abstract void loadContent();

	protected abstract ContentProvider getContentProvider();

	protected WebView getWebView()
	{
		return webView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A new WebView is made on each view creation, so getWebView returns null before
		// onCreateView and returns the latest view afterward.
		webView = new WebView(getActivity());
		return webView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		loadContent();
	}
}
