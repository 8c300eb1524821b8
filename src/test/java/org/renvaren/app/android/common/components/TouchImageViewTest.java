/*
 * Drives a TouchImageView under Robolectric with synthetic touches and scaleImage calls, then
 * checks the image matrix for fitting, zoom bounds and drag edges.
 */
package org.renvaren.app.android.common.components;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The image viewer's zoom limits and the drag that keeps a zoomed image on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest
{
	/**
	 * Sends a down, a move by dx,dy and an up, starting from 100,100, then returns the matrix's x
	 * translation, y translation and x scale.
	 */
	private static float[] drag(TouchImageView view, float dx, float dy)
	{
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return new float[] { values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y], values[Matrix.MSCALE_X] };
	}

	@Test
	public void zoomStaysWithinLimitsAndDragStopsAtTheEdges()
	{
		TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
		BitmapDrawable image = new BitmapDrawable(null, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
		view.setImageDrawable(image);
		view.layout(0, 0, 200, 200);
		// Fitted at scale 2, the 100x50 image is 200x100, centred at y 50 in the 200x200 view; the
		// drag does not move it.
		float[] fitted = drag(view, 50, 50);
		assertEquals(0, fitted[0], 0.01);
		assertEquals(50, fitted[1], 0.01);

		view.scaleImage(10, 100, 100, true);
		assertEquals(3.75f, view.currentZoom, 0.001);
		view.scaleImage(0.01, 100, 100, false);
		assertEquals(1f, view.currentZoom, 0.001);
		view.scaleImage(10, 100, 100, false);
		assertEquals(3f, view.currentZoom, 0.001);
		// The matrix scale is the fit scale 2 times zoom 3.
		assertEquals(6, drag(view, 0, 0)[2], 0.01);

		float[] left = drag(view, 1000, 1000);
		assertEquals(0, left[0], 0.01);
		assertEquals(0, left[1], 0.01);
		float[] right = drag(view, -1000, -1000);
		// At scale 6 the image is 600x300, so x stops at 200-600 = -400 and y at 200-300 = -100.
		assertEquals(-400, right[0], 0.01);
		assertEquals(-100, right[1], 0.01);
	}
}
