package org.renvaren.app.lib.scripture.phrases;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.renvaren.app.lib.scripture.format.reference.ReferenceFormat;
import org.renvaren.app.lib.scripture.model.AudioSegment;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Verse;
import org.renvaren.app.lib.scripture.model.VerseList;
import org.renvaren.app.lib.scripture.text.TextHelper;

/**
 * Gives each audio timing of a chapter the text it covers. A timing id that is a verse id gets the
 * verse's text; in audio mode an id with a letter after the verse id ("5a", "5b") gets that phrase of
 * the verse, the verse being cut after each phrase-end character.
 */
public class PhraseSplitter
{
	private final PhraseSplitterParams params;

	public PhraseSplitter(PhraseSplitterParams params, ReferenceFormat format)
	{
		this.params = params;
	}

	public void split(Book book, Chapter chapter)
	{
		AudioSegment segment = book.getAudioSegment(chapter);
		if (segment == null)
			return;
		VerseList timings = segment.getVerses();
		Chapter textChapter = null;
		Map<String, String> texts = null;
		for (Verse timing : timings)
		{
			// Whole-book timings carry their chapter, whose text they get; it is read once per chapter
			Chapter from = Book.isWholeBookAudio(book) ? book.getChapter(timing.getChapterNumber()) : chapter;
			if (from != textChapter)
			{
				textChapter = from;
				texts = new TextHelper().getVerseTexts(from);
			}
			String id = timing.getId();
			String text = texts.get(id);
			if (text == null && params.isAudioMode() && id.matches(".+[a-z]") && texts.containsKey(id.substring(0, id.length() - 1)))
			{
				List<String> phrases = splitPhrases(texts.get(id.substring(0, id.length() - 1)));
				int index = id.charAt(id.length() - 1) - 'a';
				text = index < phrases.size() ? phrases.get(index) : "";
			}
			timing.setText(text != null ? text : "");
		}
		timings.setPhrases(true);
	}

	private List<String> splitPhrases(String text)
	{
		String endChars = params.getPhraseEndChars();
		List<String> phrases = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < text.length(); i++)
		{
			if (endChars.indexOf(text.charAt(i)) >= 0 || i == text.length() - 1)
			{
				String phrase = text.substring(start, i + 1).trim();
				if (!phrase.isEmpty())
					phrases.add(phrase);
				start = i + 1;
			}
		}
		return phrases;
	}
}
