package org.renvaren.app.lib.scripture.display;

import java.util.Map;

import org.renvaren.app.lib.common.output.OutputTarget;
import org.renvaren.app.lib.scripture.html.HtmlBuilder;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.CrossReference;
import org.renvaren.app.lib.scripture.model.Footnote;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.model.Reference;
import org.renvaren.app.lib.scripture.model.ReferenceList;
import org.renvaren.app.lib.scripture.model.Topic;

/**
 * Builds the HTML body of popups. Links in it are R-/F-/X-/I- indexes into the given ReferenceList,
 * which the popup hands back when a link is tapped.
 */
public class PopupHtmlBuilder extends HtmlBuilder
{
	protected PopupHtmlBuilder(Project project, OutputTarget target)
	{
		super(project, target);
	}

	/**
	 * The reference as a link, followed by the text of its verses (the whole chapter when it names
	 * no verses).
	 */
	public String buildReferenceHtml(Reference reference, ReferenceList refs)
	{
		startFragment(refs, reference.getBookId());
		appendReference(reference, refs, true);
		return getHtml().toString();
	}

	public String buildCrossReferenceHtml(CrossReference crossReference, ReferenceList refs)
	{
		startFragment(refs, getCurrentBookId());
		if (crossReference.getReferences().isEmpty())
			appendInline(crossReference.getText(), true);
		for (Reference reference : crossReference.getReferences())
			appendReference(reference, refs, false);
		return getHtml().toString();
	}

	public String buildTopicHtml(Topic topic, ReferenceList refs)
	{
		startFragment(refs, getCurrentBookId());
		getHtml().append("<h3>").append(encode(topic.getName())).append("</h3><div class=\"topic\">");
		appendInline(topic.getText(), false);
		getHtml().append("</div>");
		for (Reference reference : topic.getReferences())
			appendReference(reference, refs, false);
		return getHtml().toString();
	}

	public String buildFootnoteHtml(Footnote footnote, ReferenceList refs)
	{
		startFragment(refs, getCurrentBookId());
		getHtml().append("<div class=\"footnote\">");
		appendInline(footnote.getText(), false);
		getHtml().append("</div>");
		return getHtml().toString();
	}

	private String getCurrentBookId()
	{
		return project.getCurrentBook() != null ? project.getCurrentBook().getId() : null;
	}

	/**
	 * One paragraph: the reference as a link, then the verse text when the book is loaded (always
	 * when fullText is set, else only short passages).
	 */
	private void appendReference(Reference reference, ReferenceList refs, boolean fullText)
	{
		Book book = project.getBookCollection().getBook(reference.getBookId());
		String name = book != null ? book.getName() : reference.getBookId();
		String title = project.getConfig().getReferenceFormat().format(name, reference.getChapter(), reference.getVerses());
		StringBuilder html = getHtml();
		html.append("<p><a href=\"R-").append(refs.addReference(reference)).append("\">").append(encode(title)).append("</a>");
		Chapter chapter = book != null && book.isLoaded() ? book.getChapter(reference.getChapter()) : null;
		if (chapter != null && (fullText || !reference.getVerses().isEmpty()))
		{
			for (Map.Entry<String, String> verse : getVerseTexts(chapter).entrySet())
			{
				if (isInRange(verse.getKey(), reference.getVerses()))
					html.append(" <sup>").append(encode(verse.getKey())).append("</sup>").append(encode(verse.getValue()));
			}
		}
		html.append("</p>");
	}

	/**
	 * Whether the verse id's first number lies in the verses, e.g. "4" in "3-5" or "1,4"; every verse
	 * is in "".
	 */
	private static boolean isInRange(String verseId, String verses)
	{
		if (verses.isEmpty())
			return true;
		int verse = Reference.leadingNumber(verseId);
		for (String part : verses.split(","))
		{
			String[] bounds = part.split("[-\u2013]");
			int from = Reference.leadingNumber(bounds[0].trim());
			int to = bounds.length > 1 ? Reference.leadingNumber(bounds[1].trim()) : from;
			if (verse >= from && verse <= to)
				return true;
		}
		return false;
	}
}
