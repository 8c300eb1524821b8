/*
 * An ImageView that reports single and double taps to an optional listener. Every touch goes to a
 * gesture detector, which calls back through ImageTapGestureListener, and that listener reads the
 * listener field directly. Once a drawable is set through setImageDrawable, the view fills the
 * available width and keeps the drawable's aspect ratio.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TapDetectingImageView extends ImageView
{
	private GestureDetector gestureDetector;
	/**
	 * Package-visible so the gesture listener can read it; while it is null, taps are ignored.
	 */
	OnScreenTapListener onScreenTapListener = null;
	/**
	 * Kept so onMeasure can read the intrinsic size; it is set only through setImageDrawable.
	 */
	private Drawable drawable;
	
    public TapDetectingImageView(Context context, AttributeSet attrs)
    {
      super(context, attrs);
      gestureDetector = new GestureDetector(context, new ImageTapGestureListener(this));
    }
    
    public OnScreenTapListener getOnScreenTapListener()
    {
        return this.onScreenTapListener;
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (drawable != null) {
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Height follows the aspect ratio: width 600 with a 400 by 300 drawable gives 600 *
            // 300 / 400 = 450, and integer division truncates any fraction.
            final int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // The detector's result is returned as is; its down handler claims every down event, so
        // taps can be recognized.
        return gestureDetector.onTouchEvent(motionEvent);
    }
    
    @Override
    public void setImageDrawable(final Drawable dr) {
        drawable = dr;
        super.setImageDrawable(dr);
    }

    public void setOnScreenTapListener(OnScreenTapListener onScreenTapListener)
    {
        this.onScreenTapListener = onScreenTapListener;
    }
}
