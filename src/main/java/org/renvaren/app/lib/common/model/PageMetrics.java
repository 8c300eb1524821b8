/*
 * Holds how one illustration is animated: an animation type, a start and end rectangle, and the
 * image size. Callers fill it through setters and read it back through getters, with no checks, so
 * unset fields stay null or 0.
 */
package org.renvaren.app.lib.common.model;

import org.renvaren.app.lib.common.config.AnimationType;

/**
 * The pan and zoom of an illustration, from its start to its end position, with the image size
 * in screen pixels.
 */
public class PageMetrics
{
	private AnimationType animationType;
	private PagePosition startPosition;
	private PagePosition endPosition;
	private int imageWidth;
	private int imageHeight;

	public AnimationType getAnimationType()
	{
		return animationType;
	}

	public void setAnimationType(AnimationType animationType)
	{
		this.animationType = animationType;
	}

	public PagePosition getStartPosition()
	{
		return startPosition;
	}

	public void setStartPosition(PagePosition startPosition)
	{
		this.startPosition = startPosition;
	}

	public PagePosition getEndPosition()
	{
		return endPosition;
	}

	public void setEndPosition(PagePosition endPosition)
	{
		this.endPosition = endPosition;
	}

	/**
	 * The value set here is read back through getWidth, and setImageHeight's value through
	 * getHeight.
	 */
	public void setImageWidth(int width)
	{
		imageWidth = width;
	}

	public void setImageHeight(int height)
	{
		imageHeight = height;
	}

	public int getWidth()
	{
		return imageWidth;
	}

	public int getHeight()
	{
		return imageHeight;
	}
}
