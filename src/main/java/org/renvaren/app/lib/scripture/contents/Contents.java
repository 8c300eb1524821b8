package org.renvaren.app.lib.scripture.contents;

/**
 * The contents tree of a project: the root item, the item now shown and the screens.
 */
public class Contents
{
	private ContentsItem rootItem;
	private ContentsItem currentItem;
	private final ContentsScreens screens = new ContentsScreens();

	public ContentsItem getRootItem()
	{
		return rootItem;
	}

	public void setRootItem(ContentsItem rootItem)
	{
		this.rootItem = rootItem;
	}

	public boolean hasCurrentItem()
	{
		return currentItem != null;
	}

	public ContentsItem getCurrentItem()
	{
		return currentItem;
	}

	public void setCurrentItem(ContentsItem currentItem)
	{
		this.currentItem = currentItem;
	}

	public ContentsScreens getScreens()
	{
		return screens;
	}
}
