/*
 * Applies one of several page-change animations to ViewPager pages, chosen by a PageAnimation
 * value that setAnimation can swap at runtime. transformPage first resets the rotation, alpha,
 * translation and scale. It then hands the page to a helper for the current mode, which sets
 * alpha, translation and scale from the page's offset: 0 is the centered page, and -1 and 1 are
 * one page to either side. FLOW is handled inline as a Y rotation, and any other mode leaves the
 * reset page as it is.
 */
package org.renvaren.app.android.common.components;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.renvaren.app.lib.common.config.PageAnimation;

@SuppressLint("NewApi") 
public class AnimationPageTransformer implements ViewPager.PageTransformer 
{
	private PageAnimation animation;
	
	public AnimationPageTransformer(PageAnimation animation)
	{
		this.animation = animation;
	}

	private void applyZoom (View view, float position)
    {
        float alpha, scale, translationX;

        if (position >= -1 && position <= 1) {
            // Scale shrinks with distance but never goes below 0.85; position -0.5 gives max(0.85,
            // 0.5) = 0.85.
            scale = Math.max (0.85f, 1 - Math.abs(position));

            float vrange = view.getHeight() * (1 - scale) / 2;
            float hrange = view.getWidth() * (1 - scale) / 2;

            // Pulls the shrunken page toward the center: a page on the left moves right by the
            // horizontal margin less half the vertical one, and a page on the right mirrors this.
            translationX = position < 0 ? hrange - vrange / 2 : -hrange + vrange / 2;
            // Maps scale 0.85..1 linearly onto alpha 0.5..1, so scale 0.925 gives alpha 0.75.
            alpha = (scale - 0.85f) / (1 - 0.85f) * 0.5f + 0.5f;
            
        }
        else
        {
        	alpha = 1.0f;
        	scale = 1.0f;
        	translationX = 0.0f;
        }

        view.setAlpha (alpha);
        view.setTranslationX(translationX);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
	
	 private void applyDepth (View view, float position)
    {
         float alpha, scale, translationX;

         // Only a page moving out to the right (0 < position < 1) gets the depth effect; the
         // centered page and pages on the left stay untransformed.
         if (!(position > 0 && position < 1)) 
         {
        	 alpha = 1;
        	 scale = 1;
        	 translationX = 0;
         }
         else 
         {
             alpha = 1f - position;
             scale = 0.75f + (1 - Math.abs(position)) * 0.25f;
             // Cancels the pager's own scroll so the page stays in place while it fades and
             // shrinks; position 0.5 with width 400 gives translation -200, alpha 0.5 and scale
             // 0.875.
             translationX = view.getWidth() * -position;
         }

         view.setAlpha (alpha);
         view.setTranslationX(translationX);
         view.setScaleX(scale);
         view.setScaleY(scale);
    }
	
	private void applySlideOver (View view, float position)
    {
         float alpha ;
         float scale;
         float translationX;

         if (!(position < 0 && position > -1)) 
         {
             alpha = 1;
             scale = 1;
             translationX = 0;
         }
         else 
         {
             // Only a page leaving to the left is transformed; scale falls from 1 at position 0 to
             // 0.85 at -1, so -0.5 gives 0.85 + 0.5 * 0.15 = 0.925.
             scale = 0.85f + (Math.abs(Math.abs(position) - 1)) * (1 - 0.85f);
             // Alpha fades with distance but stays at least 0.35.
             alpha = Math.max(0.35f, 1f - Math.abs(position));
             int width = view.getWidth();
             // Positive for positions between -1 and 0, which pushes the outgoing page back
             // against the scroll so the next page slides over it.
             translationX = -width * position;
             if (!(translationX > -width))
                            translationX = 0f;
         }

        view.setAlpha(alpha);
        view.setTranslationX(translationX);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
	
	private void applyFade (View view, float position)
    {
         // Pages fully off screen are hidden, and the centered page is fully opaque with no shift.
         if (position <= -1 || position >= 1) 
         {
        	 view.setTranslationX(view.getWidth() * (position));
             view.setAlpha (0);
         }
         else if (position == 0) 
         {
        	 view.setTranslationX(view.getWidth() * (position));
             view.setAlpha (1);
         }
         else 
         {
        	 // In between, the page is held in place against the scroll and cross-fades; position
        	 // 0.3 gives alpha 0.7.
        	 view.setTranslationX(view.getWidth() * -position);
             view.setAlpha (1 - Math.abs(position));
         }
    }

	@Override
	public void transformPage(View view, float position) 
	{
		// Each mode starts from an untransformed page, so no effect of an earlier mode stays.
		view.setRotationY(0);
		view.setAlpha(1);
		view.setTranslationX(0);
		view.setScaleX(1);
		view.setScaleY(1);
		switch (this.animation)
		{
			case FADE:
				applyFade(view, position);
				break;
			
			case FLOW:
				// Rotates 30 degrees about the Y axis per page of offset, turning opposite to the
				// offset's sign.
				view.setRotationY(-30 * position);
				break;
			
			case SLIDE_OVER:
				applySlideOver(view, position);
				break;
			
			case DEPTH:
				applyDepth(view, position);
				break;
				
			case ZOOM:
				applyZoom(view, position);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Takes effect on the next transformPage call; pages already laid out keep their current
	 * transform until then.
	 */
	public void setAnimation(PageAnimation animation)
	{
		this.animation = animation;
	}
}
