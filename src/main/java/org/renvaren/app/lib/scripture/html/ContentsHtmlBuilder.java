/*
 * Turns one contents screen into a complete page. buildHtml writes an optional h1 title and one
 * anchor per item into a body string. It then passes that body and this screen's CSS to the
 * inherited buildPage, which adds the base style sheet, the configured style rules, the font size
 * and the page script.
 */
package org.renvaren.app.lib.scripture.html;

import org.renvaren.app.lib.common.output.OutputTarget;
import org.renvaren.app.lib.scripture.contents.ContentsItem;
import org.renvaren.app.lib.scripture.contents.ContentsScreen;
import org.renvaren.app.lib.scripture.model.Project;

/**
 * Renders a contents screen: its title and one tappable entry per item, linking to the item's
 * target ("S-&lt;screen id&gt;" or "R-&lt;reference&gt;").
 */
public class ContentsHtmlBuilder extends HtmlBuilder
{
	private static final String CSS = "a.item{display:block;color:inherit;text-decoration:none;padding:0.6em 0;"
			+ "border-bottom:1px solid #ccc}"
			+ "span.title{font-weight:bold}span.subtitle{display:block;font-size:0.85em}";

	protected ContentsHtmlBuilder(Project project, OutputTarget target)
	{
		super(project, target);
	}

	public String buildHtml(ContentsScreen screen)
	{
		StringBuilder body = new StringBuilder();
		if (!screen.getTitle().isEmpty())
			body.append("<h1>").append(encode(screen.getTitle())).append("</h1>");
		for (ContentsItem item : screen.getItems())
		{
			// An item whose title is empty shows its name instead.
			String title = !item.getTitle().isEmpty() ? item.getTitle() : item.getName();
			body.append("<a class=\"item\" href=\"").append(encode(item.getLink())).append("\">");
			body.append("<span class=\"title\">").append(encode(title)).append("</span>");
			// The subtitle span is written only when there is one; the CSS above makes it
			// display:block, so it sits on its own line under the bold title.
			if (!item.getSubtitle().isEmpty())
				body.append("<span class=\"subtitle\">").append(encode(item.getSubtitle())).append("</span>");
			body.append("</a>");
		}
		return buildPage(body.toString(), CSS);
	}
}
