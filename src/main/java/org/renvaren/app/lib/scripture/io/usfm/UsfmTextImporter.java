package org.renvaren.app.lib.scripture.io.usfm;

import java.util.List;

import org.renvaren.app.lib.scripture.config.SfmOptions;
import org.renvaren.app.lib.scripture.io.sfm.SfmConverter;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Marker;

/**
 * Puts USFM text edited in the app back into the book, with the same marker rules as SfmConverter.
 */
public class UsfmTextImporter
{
	/**
	 * Importing follows SfmConverter's fixed rules; no option changes them.
	 */
	public UsfmTextImporter(SfmOptions settings)
	{
	}

	/**
	 * Replaces the chapter's markers (and so its elements and verse ids). For the first chapter of a
	 * book without an introduction, the text also holds the book's header and titles, which replace
	 * the book's.
	 */
	public void importChapter(List<String> lines, Book book, Chapter chapter)
	{
		boolean withTitles = !book.hasIntroduction() && chapter == book.getFirstChapter();
		if (withTitles)
		{
			book.getHeaderMarkers().clear();
			book.getTitleMarkers().clear();
		}
		chapter.getMarkers().clear();
		for (Marker marker : SfmConverter.readMarkers(lines))
		{
			if (withTitles && SfmConverter.isHeaderOrTitle(marker.getTag()))
				SfmConverter.addBookMarker(book, marker);
			else
				chapter.getMarkers().add(marker);
		}
		SfmConverter.updateChapter(chapter);
	}

	/**
	 * Replaces the book's header, titles and introduction (the cover page text); chapters stay.
	 */
	public void importBook(List<String> lines, Book book)
	{
		book.getHeaderMarkers().clear();
		book.getTitleMarkers().clear();
		if (book.hasIntroduction())
			book.getIntroduction().getMarkers().clear();
		for (Marker marker : SfmConverter.readMarkers(lines))
			SfmConverter.addBookMarker(book, marker);
		if (book.hasIntroduction())
			SfmConverter.updateChapter(book.getIntroduction());
	}
}
