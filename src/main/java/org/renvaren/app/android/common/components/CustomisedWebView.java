/*
 * Lets two optional listeners observe a WebView: each scroll change passes the old and new
 * vertical offsets to the position listener, and each draw after the content has a height asks the
 * ready listener to run any pending scroll.
 */
package org.renvaren.app.android.common.components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports vertical scroll changes, tells a listener when its content can be scrolled,
 * and scrolls to a pixel position with or without animation.
 */
public class CustomisedWebView extends WebView
{
	private OnPositionChangedListener scrollListener = null;
	private OnReadyToScrollListener readyListener = null;

	public CustomisedWebView(Context context)
	{
		super(context);
	}

	public CustomisedWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnScrollChangedCallback(OnPositionChangedListener listener)
	{
		scrollListener = listener;
	}

	public void setOnReadyToScrollListener(OnReadyToScrollListener listener)
	{
		readyListener = listener;
	}

	public void scrollToY(int y, boolean smooth)
	{
		if (smooth)
		{
			// Animates the scrollY property from the current offset to y over 300 ms; the position
			// listener sees each step through onScrollChanged.
			ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y).setDuration(300).start();
		}
		else
		{
			scrollTo(getScrollX(), y);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null)
		{
			scrollListener.onPositionChanged(oldt, t);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Runs on every draw once the content height is positive, so the listener must itself
		// ignore calls when nothing is pending.
		if (readyListener != null && getContentHeight() > 0)
		{
			readyListener.scrollIfPending();
		}
	}
}
