package org.renvaren.app.lib.common.model;

/**
 * A rectangle on an illustration page: left, top and width. Values above 0 and below 2 are
 * fractions of the page size; other values are page pixels.
 */
public class PagePosition
{
	public float x;
	public float y;
	public float width;
}
