/*
 * A ViewPager whose swipe paging can be switched off: while swipeable is false, it neither
 * intercepts touches from its children nor handles touches itself.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class SwipeablePager extends ViewPager 
{
	private boolean swipeable = true;
	
	public SwipeablePager(Context context) {
		super(context);
		
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) 
	{
		// Returning false lets children keep their touch events instead of the pager taking them
		// over for a swipe.
		return (swipeable) ? super.onInterceptTouchEvent(event) : false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches no child consumed do not page either while swiping is off.
		return (swipeable) ? super.onTouchEvent(event) : false;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	
		public void setSwipeable(boolean value)
		{
			swipeable = value;
		}
}
