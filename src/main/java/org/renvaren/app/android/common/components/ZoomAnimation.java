/*
 * Each run computes eased progress from the wall-clock time since construction, derives the zoom
 * for that moment and asks the view to scale by the ratio to its current zoom, so frames that come
 * late still land on the right zoom. The view stays in ANIMATE_ZOOM from construction until the
 * final frame.
 */
package org.renvaren.app.android.common.components;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Animates a TouchImageView's zoom to a target value around a focus point, one frame per run.
 */
class ZoomAnimation implements Runnable
{
	private static final float DURATION = 500;
	final TouchImageView view;
	private final float startZoom;
	private final float targetZoom;
	private final float focusX;
	private final float focusY;
	private final boolean stretchImageToSuper;
	private final long startTime;
	private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

	ZoomAnimation(TouchImageView view, float targetZoom, float focusX, float focusY, boolean stretchImageToSuper)
	{
		this.view = view;
		this.startZoom = view.currentZoom;
		this.targetZoom = targetZoom;
		this.focusX = focusX;
		this.focusY = focusY;
		this.stretchImageToSuper = stretchImageToSuper;
		this.startTime = System.currentTimeMillis();
		view.setState(TouchMode.ANIMATE_ZOOM);
	}

	@Override
	public void run()
	{
		float t = interpolator.getInterpolation(Math.min(1f, (System.currentTimeMillis() - startTime) / DURATION));
		float zoom = startZoom + t * (targetZoom - startZoom);
		// Ratio form: at startZoom 1, target 3 and t 0.5 the wanted zoom is 2; if the view is at
		// 1.6, it scales by 1.25. Clamping in scaleImage can stop it short of the target.
		view.scaleImage(zoom / view.currentZoom, focusX, focusY, stretchImageToSuper);
		view.setImageMatrix(view.matrix);
		if (view.matrixChangedListener != null)
		{
			view.matrixChangedListener.onMatrixChanged();
		}
		if (t < 1f)
		{
			view.postOnAnimationCompat(this);
		}
		else
		{
			view.setState(TouchMode.NONE);
		}
	}
}
