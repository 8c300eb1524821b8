/*
 * A KenBurnsView that reports single and double taps to an optional listener, using a gesture
 * detector with ViewTapGestureListener. Once a drawable has been set through setImageDrawable, it
 * measures itself at the full available width, with a height that keeps the drawable's aspect
 * ratio.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ZoomTapImageView extends com.flaviofaria.kenburnsview.KenBurnsView
{
	private GestureDetector gestureDetector;
	/**
	 * Read directly by ViewTapGestureListener; while it is null, taps are dropped.
	 */
	OnScreenTapListener onScreenTapListener = null;
	/**
	 * Recorded by setImageDrawable so onMeasure can size the view from its intrinsic dimensions.
	 */
	private Drawable drawable;
	
    public ZoomTapImageView(Context context)
    {
    	super(context);
      gestureDetector = new GestureDetector(context, new ViewTapGestureListener(this));
    }
    
    @Override
    public void pause()
    {
    	super.pause();
    }
    
    @Override
    public void resume()
    {
    	super.resume();
    }
   
    
    public OnScreenTapListener getOnScreenTapListener()
    {
        return this.onScreenTapListener;
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (drawable != null) {
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Width 1080 with a 1600 by 900 drawable gives 1080 * 900 / 1600 = 607 after integer
            // truncation.
            final int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // Touches go only to the detector, and the superclass's own touch handling is not called.
        return gestureDetector.onTouchEvent(motionEvent);
    }
    
    @Override
    public void setImageDrawable(final Drawable dr) {
        // Stored before the superclass call, so later measure passes use the new drawable's size.
        drawable = dr;
        super.setImageDrawable(dr);
    }

    public void setOnScreenTapListener(OnScreenTapListener onScreenTapListener)
    {
        this.onScreenTapListener = onScreenTapListener;
    }
}
