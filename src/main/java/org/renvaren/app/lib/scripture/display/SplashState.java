package org.renvaren.app.lib.scripture.display;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.lib.common.output.OutputTarget;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Project;

/**
 * The app's HTML builder. While the splash screen shows, the first pages are rendered ahead; each
 * preloaded page is handed out once, by the next builder asked for it.
 */
public class SplashState extends PopupHtmlBuilder
{
	private static final Map<Chapter, String> preloaded = Collections.synchronizedMap(new HashMap<Chapter, String>());

	public SplashState(Project project, OutputTarget target)
	{
		super(project, target);
	}

	/**
	 * The files of the illustrations folder; figures naming other files are left out. Null shows
	 * every figure.
	 */
	public void setIllustrations(List<String> illustrations)
	{
		this.illustrations = illustrations;
	}

	public void addChapter(Book book, Chapter chapter)
	{
		preloaded.put(chapter, super.getChapterHtml(book, chapter));
	}

	public void addCoverPage(Book book)
	{
		preloaded.put(book.getIntroduction(), super.getCoverPageHtml(book));
	}

	@Override
	public String getChapterHtml(Book book, Chapter chapter)
	{
		String html = preloaded.remove(chapter);
		return html != null ? html : super.getChapterHtml(book, chapter);
	}

	@Override
	public String getCoverPageHtml(Book book)
	{
		String html = book.hasIntroduction() ? preloaded.remove(book.getIntroduction()) : null;
		return html != null ? html : super.getCoverPageHtml(book);
	}
}
