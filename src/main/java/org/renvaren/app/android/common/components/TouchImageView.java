/*
 * Keeps one Matrix that maps the drawable into the view. Whenever the view size or the drawable
 * changes, the image is scaled to fit, centered, and the zoom reset to 1, so zoom counts relative
 * to that fitted size. scaleImage and fixTranslation change the matrix but leave pushing it with
 * setImageMatrix to the caller, as ZoomAnimation does. Touches reach the view through the listener
 * set in the constructor and through the scale detector.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that fits its image into the view and lets the user pinch-zoom and pan it. The touch and
 * scale listeners of this package drive it through the package-visible fields.
 */
public class TouchImageView extends ImageView
{
	OnMatrixChangedListener matrixChangedListener = null;
	OnDragStartListener dragStartListener = null;
	View.OnTouchListener touchListener = null;
	GestureDetector gestureDetector;
	ScaleGestureDetector scaleDetector;
	TouchMode state = TouchMode.NONE;
	Matrix matrix = new Matrix();
	/**
	 * Relative to the fitted size: 1 is fit, and 3 is the default maximum.
	 */
	float currentZoom = 1;
	float minZoom = 1;
	float maxZoom = 3;
	int viewWidth;
	int viewHeight;
	private float fitWidth;
	private float fitHeight;

	public TouchImageView(Context context)
	{
		super(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
		scaleDetector = new ScaleGestureDetector(context, new ImageScaleListener(this));
		setScaleType(ScaleType.MATRIX);
		super.setOnTouchListener(new ImageTouchListener(this));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		fitImageToView();
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		fitImageToView();
	}

	private void fitImageToView()
	{
		Drawable drawable = getDrawable();
		// Skips until there is both a drawable with a positive intrinsic width and a measured view
		// size; whichever of onSizeChanged and setImageDrawable comes second does the fit.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || viewWidth == 0 || viewHeight == 0)
		{
			return;
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// The smaller ratio fits the whole image: a 400×200 image in a 300×300 view gives
		// min(0.75, 1.5) = 0.75, so 300×150, moved 75 px down to center it.
		float scale = Math.min((float) viewWidth / width, (float) viewHeight / height);
		fitWidth = width * scale;
		fitHeight = height * scale;
		currentZoom = 1;
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2);
		setImageMatrix(matrix);
	}

	void setState(TouchMode state)
	{
		this.state = state;
	}

	float getImageWidth()
	{
		return fitWidth * currentZoom;
	}

	float getImageHeight()
	{
		return fitHeight * currentZoom;
	}

	void scaleImage(double deltaScale, float focusX, float focusY, boolean stretchImageToSuper)
	{
		// With stretchImageToSuper the zoom may overshoot its bounds by a quarter, e.g. 0.75 to
		// 3.75 with the defaults.
		float lowerZoom = stretchImageToSuper ? minZoom * 0.75f : minZoom;
		float upperZoom = stretchImageToSuper ? maxZoom * 1.25f : maxZoom;
		float startZoom = currentZoom;
		currentZoom *= deltaScale;
		if (currentZoom > upperZoom)
		{
			currentZoom = upperZoom;
			// When clamping, the factor is recomputed so the matrix moves only to the bound: at
			// zoom 2.5 a factor of 2 would reach 5, which is clamped to 3, and the matrix is
			// scaled by 3 / 2.5 = 1.2.
			deltaScale = upperZoom / startZoom;
		}
		else if (currentZoom < lowerZoom)
		{
			currentZoom = lowerZoom;
			deltaScale = lowerZoom / startZoom;
		}
		matrix.postScale((float) deltaScale, (float) deltaScale, focusX, focusY);
		fixTranslation();
	}

	void fixTranslation()
	{
		float[] values = new float[9];
		matrix.getValues(values);
		float fixX = getFixTranslation(values[Matrix.MTRANS_X], viewWidth, getImageWidth());
		float fixY = getFixTranslation(values[Matrix.MTRANS_Y], viewHeight, getImageHeight());
		if (fixX != 0 || fixY != 0)
		{
			matrix.postTranslate(fixX, fixY);
		}
	}

	/**
	 * Content no larger than the view is centered; larger content is pulled back so no empty gap
	 * shows at either edge. E.g. view 300 and content 450 allow trans in [-150, 0]: trans 20 gives
	 * -20 and trans -200 gives 50.
	 */
	private float getFixTranslation(float trans, float viewSize, float contentSize)
	{
		if (contentSize <= viewSize)
		{
			return (viewSize - contentSize) / 2 - trans;
		}
		if (trans > 0)
		{
			return -trans;
		}
		if (trans < viewSize - contentSize)
		{
			return viewSize - contentSize - trans;
		}
		return 0;
	}

	/**
	 * Drags are ignored along an axis where the image fits inside the view.
	 */
	float fixDragTranslation(float delta, float viewSize, float contentSize)
	{
		return contentSize <= viewSize ? 0 : delta;
	}

	void postOnAnimationCompat(Runnable runnable)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			postOnAnimation(runnable);
		}
		else
		{
			// Before Jelly Bean the next frame is approximated by a delay of 1000 / 60 = 16 ms, by
			// integer division.
			postDelayed(runnable, 1000 / 60);
		}
	}
}
