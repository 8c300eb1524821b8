/*
 * Generates the pan-and-zoom transitions for a page image. Each transition moves from a start rect
 * to an end rect, both taken from the page metrics' start and end positions and mapped into the
 * current rect's coordinates. computeScaledRect fits the full rect's aspect ratio inside the
 * current rect. computeTargetRect then sizes and places a rect of that shape for one position.
 * Without page metrics, both rects of a transition are null.
 */
package org.renvaren.app.android.scripture.fragment;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.flaviofaria.kenburnsview.Transition;
import com.flaviofaria.kenburnsview.TransitionGenerator;

import org.renvaren.app.lib.common.model.PageMetrics;
import org.renvaren.app.lib.common.model.PagePosition;

public class ChapterPageAnimation implements TransitionGenerator {
	final ChapterFragment chapter;
	private PageMetrics pageMetrics = null;
	private Interpolator interpolator;
	private long duration;
	/**
	 * Holds the transition most recently built by generateNextTransition.
	 */
	private Transition transition;

	/**
	 * The int duration is stored as a long. The default interpolator accelerates and then
	 * decelerates. A null pageMetrics gives transitions with no rects.
	 */
	public ChapterPageAnimation(ChapterFragment chapterFragment, PageMetrics pageMetrics, int duration) {
		this.chapter = chapterFragment;
		this.pageMetrics = null;
		setDuration(duration);
		setInterpolator(new AccelerateDecelerateInterpolator());
		setPageMetrics(pageMetrics);
	}

	/**
	 * Maps one page position to a rect inside currentPos that has the shape of initPos. For
	 * example, take a page of 800x1200, a current rect of 400x600 and initPos of 400x600, with
	 * x=0.5, width=0.5 and y=0.25. That gives page values 400, 400 and 300, which halve to view x
	 * 200, y 150 and width 200, so the rect is (200,150,400,450).
	 */
	private RectF computeTargetRect(RectF currentPos, RectF fullPos,
			RectF initPos, PagePosition position) {
		int x = 0, y = 0;
		int pageX = (int) position.x, wd = (int) position.width;
		// values between 0 and 2 are fractions of the page width or height
		if (position.x > 0 && position.x < 2)
			pageX = (int) (position.x * pageMetrics.getWidth());
		if (position.width > 0 && position.width < 2)
			wd = (int) (position.width * pageMetrics.getWidth());
		int pageY = (int) position.y;
		if (position.y > 0 && position.y < 2)
			pageY = (int) (position.y * pageMetrics.getHeight());
		float wdConvert = currentPos.width() / pageMetrics.getWidth();
		float htConvert = currentPos.height() / pageMetrics.getHeight();
		int viewX = (int) (pageX * wdConvert);
		int viewY = (int) (pageY * htConvert);
		wd = (int) (wd * wdConvert);
		// wdConvert is reused here as the factor from initPos to the target width, so the height
		// keeps initPos's aspect ratio.
		wdConvert = wd / initPos.width();
		float initWd = initPos.width() * wdConvert;
		float initHt = initPos.height() * wdConvert; // same conversion for both
		int maxWd = (int) (currentPos.width() - initWd);
		// The offset is clamped so the rect stays inside currentPos. When the rect is as wide as
		// currentPos or wider, x stays 0, and the same applies to y.
		if (maxWd > 0) {
			x = Math.min(viewX, maxWd);
		}
		int maxHt = (int) (currentPos.height() - initHt);
		if (maxHt > 0) {
			y = Math.min(viewY, maxHt);
		}
		return new RectF(x, y, x + initWd, y + initHt);
	}

	/**
	 * Returns the largest rect at the origin with fullPos's aspect ratio that fits in currentPos.
	 * For example, a current rect of 1000x500 and a full rect of 400x400 give ratios 2 and 1, so
	 * the height is kept and the result is 500x500.
	 */
	private RectF computeScaledRect(RectF currentPos, RectF fullPos) {
		float ratioC = currentPos.width() / currentPos.height();
		float ratioF = fullPos.width() / fullPos.height();
		RectF initPos;
		float wd, ht, t;
		if (ratioC > ratioF) {
			ht = currentPos.height();
			t = ht / fullPos.height();
			wd = fullPos.width() * t;
			initPos = new RectF(0, 0, wd, ht);
		} else {
			wd = currentPos.width();
			t = wd / fullPos.width();
			ht = fullPos.height() * t;
			initPos = new RectF(0, 0, wd, ht);
		}
		return initPos;
	}

	@Override
	public Transition generateNextTransition(RectF currentPos, RectF fullPos) {
		RectF initPos, finalPos = null;
		if (pageMetrics != null) {
			// scale the full rect to the proportions of the current one
			RectF scaledPos = computeScaledRect(currentPos, fullPos);

			// start and end rects from the positions given in the metrics
			initPos = computeTargetRect(currentPos, fullPos, scaledPos,
					pageMetrics.getStartPosition());
			finalPos = computeTargetRect(currentPos, fullPos, scaledPos,
					pageMetrics.getEndPosition());
		} else {
			initPos = null;
		}
		transition = new Transition(initPos, finalPos, duration, interpolator);
		return transition;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setPageMetrics(PageMetrics pageMetrics) {
		this.pageMetrics = pageMetrics;
	}

	/**
	 * Returns the rect that generateNextTransition would start from for the same arguments.
	 */
	public RectF computeStartRect(RectF currentPos, RectF fullPos) {
		// Without page metrics there is no start rect, as in generateNextTransition.
		if (pageMetrics == null)
			return null;
		RectF initPos = computeScaledRect(currentPos, fullPos);
		return computeTargetRect(currentPos, fullPos, initPos,
				pageMetrics.getStartPosition());
	}
}
