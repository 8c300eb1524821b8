package org.renvaren.app.lib.scripture.html;

import org.renvaren.app.lib.common.app.AppKind;
import org.renvaren.app.lib.scripture.config.AppConfig;
import org.renvaren.app.lib.scripture.model.Project;

/**
 * Wraps project HTML content (such as the about text) into a complete page in the project's font
 * size and colours. A source that is already a whole document is returned as it is. The output is
 * the same for every app kind.
 */
public class HtmlRenderer
{
	private final Project project;

	public HtmlRenderer(Project project, AppKind kind)
	{
		this.project = project;
	}

	public String toHtml(String source)
	{
		if (source.toLowerCase().contains("<html"))
			return source;
		StringBuilder css = new StringBuilder("body{margin:0.8em;line-height:1.5;word-wrap:break-word}img{max-width:100%}");
		AppConfig config = project.getConfig();
		String color = config.getColors().getColor("TextColor", config.getColorTheme());
		css.append("body{font-size:").append(config.getFontSize()).append("px;background-color:")
				.append(config.getBackgroundColor()).append(color.isEmpty() ? "" : ";color:" + color).append("}");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><style>" + css + "</style></head><body>" + source + "</body></html>";
	}
}
