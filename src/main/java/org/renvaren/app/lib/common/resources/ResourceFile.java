package org.renvaren.app.lib.common.resources;

/**
 * A CSS, JavaScript or HTML file linked from a book, with its text once loaded.
 */
public class ResourceFile
{
	private final String filename;
	private final ResourceType type;
	private String fullPath;
	private String content;

	public ResourceFile(String filename, ResourceType type)
	{
		this.filename = filename;
		this.type = type;
	}

	public String getFilename()
	{
		return filename;
	}

	public ResourceType getType()
	{
		return type;
	}

	public boolean hasFullPath()
	{
		return fullPath != null && fullPath.length() > 0;
	}

	public String getFullPath()
	{
		return fullPath;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}
}
