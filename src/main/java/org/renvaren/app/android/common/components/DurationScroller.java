/*
 * A Scroller whose scrolls all run for one settable duration in milliseconds, 250 by default,
 * whatever duration the caller passes.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller 
{
	 public static int DEFAULT_DURATION = 250;

	    private int duration = DEFAULT_DURATION;

	    public DurationScroller(Context context, Interpolator interpolator) {
	        super(context, interpolator);
	    }

	    public void setDuration(int duration) {
	        this.duration = duration;
	    }

	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy) {
	        super.startScroll(startX, startY, dx, dy, duration);
	    }

	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
	        // The duration argument is replaced by the field, so a caller's own duration has no
	        // effect; setDuration changes it for later scrolls.
	        super.startScroll(startX, startY, dx, dy, this.duration);
	    }
}
