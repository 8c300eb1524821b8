package org.renvaren.app.lib.scripture.contents;

/**
 * A node of the contents tree. Its name is also the id of the screen it opens; its link is the target
 * text of the entry ("S-screenId" or "R-reference").
 */
public class ContentsItem
{
	private final String name;
	private String title = "";
	private String subtitle = "";
	private String link = "";

	public ContentsItem(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}
}
