/*
 * Builds HTML pages for chapters, cover pages and HTML books. The page methods gather markers or
 * linked resource files, and renderMarkers walks the markers once. Its state lives in fields: the
 * output buffer, the ReferenceList that collects notes, cross references, images and in-text
 * references, the open verse and paragraph divs, and counters for pieces, headings and note
 * callers. Every body goes through buildPage, which adds one style sheet made from the base CSS,
 * the text colour, extra CSS, configured rules and the font size. Subclasses render fragments with
 * the same helpers through startFragment and getHtml. Because the state is in fields, one instance
 * renders one thing at a time.
 */
package org.renvaren.app.lib.scripture.html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.config.styles.StyleRule;
import org.renvaren.app.lib.common.output.OutputTarget;
import org.renvaren.app.lib.common.resources.ResourceFile;
import org.renvaren.app.lib.common.resources.ResourceType;
import org.renvaren.app.lib.scripture.config.AppConfig;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.BookFormat;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.CrossReference;
import org.renvaren.app.lib.scripture.model.Footnote;
import org.renvaren.app.lib.scripture.model.Marker;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.model.Reference;
import org.renvaren.app.lib.scripture.model.ReferenceList;
import org.renvaren.app.lib.scripture.styles.StyleSelectors;
import org.renvaren.app.lib.scripture.text.TextHelper;

/**
 * Renders chapter and cover pages from a book's SFM markers. Verses are inline divs whose id is the
 * verse id (pieces in later paragraphs are "id+1", "id+2", ...); headings carry the ids s1, s2, ...
 * and no other div has an id. Links are relative: V-/A-&lt;verse&gt;, F-/X-/I-/R-&lt;index into the
 * page's ReferenceList&gt;, G-&lt;glossary topic index&gt; for \w words that have a topic. The page
 * has one inline style sheet and the fade and android_init functions the chapter fragment calls. The
 * output is the same for every output target.
 */
public class HtmlBuilder extends TextHelper
{
	/**
	 * Matches an SFM character marker. Group 1 is '+' for a nested marker, group 2 is the tag and
	 * group 3 is '*' for a closing marker, otherwise the optional space after an opening one. For
	 * "\+nd God\+nd*", the first find gives ("+", "nd", " ") and the second gives ("+", "nd",
	 * "*").
	 */
	private static final Pattern INLINE = Pattern.compile("\\\\(\\+?)([a-z]+[0-9]*)(\\*| ?)");
	private static final Pattern HEADING = Pattern.compile("(s|ms|mr|sr|r|d|sp|cl|is|iot|mte|imte)[0-9]?");
	private static final Pattern TITLE = Pattern.compile("i?mt[0-9]?");
	/**
	 * Tags whose markers produce no output. Any other unrecognised tag becomes a div of that
	 * class.
	 */
	private static final Pattern SKIPPED = Pattern.compile("id|ide|h[0-9]?|toc[a-z]?[0-9]?|rem|usfm|sts|ie|cp|ca|va|vp");
	/**
	 * Groups: 1 is leading spaces or opening brackets, 2 is an optional book name that may start
	 * with 1-3, 3 is the chapter, 4 is the optional verses after ':' or '.', and 5 is the rest.
	 * For " (Gen 3:16-18)", these are " (", "Gen ", "3", "16-18" and ")".
	 */
	private static final Pattern REFERENCE = Pattern.compile(
			"([\\s(\\[]*)((?:[1-3] ?)?\\p{L}[\\p{L}.]*\\s+)?(\\d+)(?:[:.](\\d+(?:[-\u2013,]\\d+)*))?(.*)", Pattern.DOTALL);
	/**
	 * Only these properties of a configured style rule are copied into the page; any others are
	 * dropped.
	 */
	private static final String[] CSS_PROPERTIES = { "color", "background-color", "font-family", "font-size",
			"font-weight", "font-style", "font-variant", "text-align", "text-indent", "text-decoration",
			"margin-left", "margin-right", "margin-top", "margin-bottom", "line-height", "display" };
	/**
	 * buildPage appends its rules after this text, so at equal specificity configured rules and
	 * the font size override these defaults.
	 */
	private static final String BASE_CSS = "body{margin:0;padding:0.5em 0.8em 4em;line-height:1.5;"
			+ "background-color:transparent;-webkit-text-size-adjust:none;word-wrap:break-word}"
			+ "h1{font-size:1.6em;text-align:center;margin:0.3em 0}"
			+ "h3{font-size:1.1em;text-align:center;margin:0.8em 0 0.3em}"
			+ "h3.r,h3.mr,h3.sr,h3.d{font-size:0.9em;font-weight:normal;font-style:italic;margin-top:0}"
			+ "div.c{font-size:2em;font-weight:bold;text-align:center}"
			+ "div.p,div.pi,div.ip,div.ipi{text-indent:1em}"
			+ "div.q,div.q1,div.li,div.iq,div.io,div.io1{margin-left:1.5em;text-indent:-1em}"
			+ "div.q2,div.li2,div.io2{margin-left:2.5em;text-indent:-1em}div.b,div.ib{height:0.7em}"
			+ "div.verse{display:inline}span.v{font-size:0.65em;font-weight:bold;position:relative;top:-0.5em}"
			+ "span.v a{color:inherit;text-decoration:none}"
			+ "a.fn,a.xr{font-size:0.7em;position:relative;top:-0.5em;text-decoration:none;padding:0 0.1em}"
			+ "div.fig{text-align:center;margin:0.5em 0}div.fig img{max-width:100%}"
			+ "span.it,span.em,span.add,span.fq,span.fqa,span.xq{font-style:italic}"
			+ "span.bd,span.fk,span.fr,span.xo,span.xk{font-weight:bold}span.nd,span.sc{font-variant:small-caps}";
	/**
	 * fade steps an element's background from one colour to another every 50 ms. toRgb accepts an
	 * [r,g,b] array, "#rrggbb", "#rgb" or "rgb(...)". An unreadable colour clears the background
	 * at once. When a fade finishes, the inline background is removed rather than left at the
	 * final colour.
	 */
	private static final String PAGE_SCRIPT = "function android_init(){}"
			+ "function toRgb(c){if(c instanceof Array)return c;var m=/^#(..)(..)(..)$/.exec(c)||/^#(.)(.)(.)$/.exec(c);"
			+ "if(m)return [1,2,3].map(function(i){return parseInt(m[i].length==1?m[i]+m[i]:m[i],16);});"
			+ "m=/rgb\\((\\d+)\\D+(\\d+)\\D+(\\d+)/.exec(c);return m?[+m[1],+m[2],+m[3]]:null;}"
			+ "function fade(el,from,to,refId,duration){var a=toRgb(from),b=toRgb(to),start=Date.now();"
			+ "if(!a||!b){el.style.backgroundColor='';return;}"
			+ "(function step(){var t=Math.min((Date.now()-start)/duration,1);"
			+ "var c=[0,1,2].map(function(i){return Math.round(a[i]+(b[i]-a[i])*t);});"
			+ "el.style.backgroundColor=t<1?'rgb('+c.join(',')+')':'';if(t<1)setTimeout(step,50);})();}";

	protected final Project project;
	/**
	 * When null, every figure is shown; otherwise only the files named in this list are shown.
	 */
	protected List<String> illustrations;
	/**
	 * Render state shared by renderMarkers and its helpers, reset at the start of each render.
	 */
	private StringBuilder html;
	private ReferenceList links;
	private String linkPrefix;
	/**
	 * Kept after its div closes, so that paragraph text continuing the verse can open a piece. It
	 * is null before the first verse and after a chapter marker.
	 */
	private String verseId;
	private boolean verseOpen;
	private boolean paragraphOpen;
	/**
	 * Number of continuation pieces of the current verse; it restarts at 0 with each verse marker.
	 */
	private int piece;
	private int headingCount;
	private int noteCount;
	/**
	 * Book used by references without a book name. Each reference that names a known book replaces
	 * it.
	 */
	private String lastBookId;

	protected HtmlBuilder(Project project, OutputTarget target)
	{
		this.project = project;
	}

	public static String getBaseUrl()
	{
		return "file:///android_asset/";
	}

	/**
	 * A whole page for one chapter. The first chapter of a book without a cover page also shows the
	 * book's titles. HTML books show their linked HTML, CSS and JavaScript.
	 */
	public String getChapterHtml(Book book, Chapter chapter)
	{
		// Every chapter of an HTML book gets the same page from the book's linked files, and the
		// chapter's range list is neither cleared nor filled.
		if (book.getFormat() == BookFormat.HTML)
			return buildHtmlBookPage(book);
		List<Marker> markers = new ArrayList<Marker>();
		// Titles go before the first chapter only when there is no introduction, since otherwise
		// the cover page shows them.
		if (!book.hasIntroduction() && chapter == book.getFirstChapter())
			markers.addAll(book.getTitleMarkers());
		markers.addAll(chapter.getMarkers());
		// The chapter's range list becomes the link list and is cleared by renderMarkers. Verse
		// links use A- when the chapter has audio, else V-.
		return buildPage(renderMarkers(book, markers, chapter.getRange(), chapter.hasAudio() ? "A-" : "V-"), "");
	}

	/**
	 * The cover page: the book's titles and its introduction.
	 */
	public String getCoverPageHtml(Book book)
	{
		List<Marker> markers = new ArrayList<Marker>(book.getTitleMarkers());
		// Without an introduction, a fresh list collects links that nothing else holds; with one,
		// the introduction's range receives them.
		ReferenceList links = new ReferenceList();
		if (book.hasIntroduction())
		{
			markers.addAll(book.getIntroduction().getMarkers());
			links = book.getIntroduction().getRange();
		}
		return buildPage(renderMarkers(book, markers, links, "V-"), "");
	}

	protected String buildPage(String body, String extraCss)
	{
		AppConfig config = project.getConfig();
		StringBuilder css = new StringBuilder(BASE_CSS);
		// An empty text colour for the current theme leaves the body colour to the style sheet.
		String textColor = config.getColors().getColor("TextColor", config.getColorTheme());
		if (!textColor.isEmpty())
			css.append("body{color:").append(textColor).append("}");
		css.append(extraCss);
		// Rules come after the extra CSS, so a configured rule beats a page-specific one with the
		// same selector; excluded selectors are left out.
		for (StyleRule rule : config.getStyleRules())
		{
			if (StyleSelectors.isExcluded(rule.getSelector()))
				continue;
			css.append(rule.getSelector()).append("{");
			for (String property : CSS_PROPERTIES)
			{
				if (rule.hasProperty(property))
					css.append(property).append(":").append(rule.getProperty(property)).append(";");
			}
			css.append("}");
		}
		// The font size comes last, so it overrides any earlier body font-size.
		css.append("body{font-size:").append(config.getFontSize()).append("px}");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\">"
				+ "<style>" + css + "</style><script>" + PAGE_SCRIPT + "</script></head><body"
				+ (config.isRightToLeft() ? " dir=\"rtl\"" : "") + ">" + body + "</body></html>";
	}

	private String buildHtmlBookPage(Book book)
	{
		StringBuilder css = new StringBuilder();
		StringBuilder body = new StringBuilder();
		for (ResourceFile file : book.getLinkedFiles())
		{
			// A file without loaded content adds nothing, instead of the text "null".
			String content = file.getContent() != null ? file.getContent() : "";
			if (file.getType() == ResourceType.CSS)
				css.append(content);
			else if (file.getType() == ResourceType.JAVASCRIPT)
				body.append("<script>").append(content).append("</script>");
			else if (file.getType() == ResourceType.HTML)
				body.append(content);
		}
		return buildPage(body.toString(), css.toString());
	}

	/**
	 * Renders markers as HTML, adding their footnotes, cross references, images and in-text
	 * references to links (cleared first).
	 */
	private String renderMarkers(Book book, List<Marker> markers, ReferenceList links, String verseLink)
	{
		// Everything is reset, so open divs or counters from an earlier page do not carry over;
		// piece is reset at each verse instead.
		html = new StringBuilder();
		this.links = links;
		// Clearing the caller's list means the indexes in this page's F-, X-, I- and R- links
		// refer only to entries added during this render.
		links.clear();
		linkPrefix = verseLink;
		verseId = null;
		verseOpen = false;
		paragraphOpen = false;
		headingCount = 0;
		noteCount = 0;
		lastBookId = book.getId();
		for (Marker marker : markers)
		{
			String tag = marker.getTag();
			if (tag.equals("v"))
			{
				// A new verse closes the previous verse div but stays in the current paragraph. A
				// verse before any paragraph marker gets a default "p" paragraph.
				closeVerse();
				if (!paragraphOpen)
					openParagraph("p");
				// Characters that would break the id or the href are removed; '+' goes because
				// piece ids use it as their separator. For example, "3 - 4" becomes "3-4" and
				// "4a/b" becomes "4ab".
				verseId = marker.getValue().replaceAll("[\\s/:#?%+'\"<>&]", "");
				piece = 0;
				verseOpen = true;
				html.append("<div class=\"verse\" id=\"").append(verseId).append("\"><span class=\"v\"><a href=\"")
						.append(linkPrefix).append(verseId).append("\">").append(encode(marker.getValue()))
						.append("</a></span> ");
				// Text on the verse marker itself goes straight into the verse div, not through
				// appendText, so it never starts a piece.
				appendInline(marker.getText(), false);
			}
			else if (tag.equals("c"))
			{
				// A chapter marker ends the paragraph and forgets the verse, so text that follows
				// is not treated as a continuation piece.
				closeParagraph();
				verseId = null;
				html.append("<div class=\"c\">").append(encode(marker.getValue())).append("</div>");
			}
			else if (TITLE.matcher(tag).matches() || HEADING.matcher(tag).matches())
			{
				closeParagraph();
				// Titles become h1 and headings h3, with the tag as class. Their ids s1, s2, ...
				// count both kinds together. Inside an \r heading every reference is linked.
				String element = TITLE.matcher(tag).matches() ? "h1" : "h3";
				html.append("<").append(element).append(" class=\"").append(tag).append("\" id=\"s")
						.append(++headingCount).append("\">");
				appendInline(marker.getText(), tag.equals("r"));
				html.append("</").append(element).append(">");
			}
			else if (!SKIPPED.matcher(tag).matches())
			{
				// Any other tag that is not skipped starts a div with the tag as class. Its text
				// continues the current verse as a new piece, because closeParagraph has closed
				// the verse div.
				closeParagraph();
				openParagraph(tag);
				appendText(marker.getText());
			}
		}
		// Closes any verse and paragraph divs still open at the end.
		closeParagraph();
		return html.toString();
	}

	private void openParagraph(String tag)
	{
		html.append("<div class=\"").append(tag).append("\">");
		paragraphOpen = true;
	}

	private void closeVerse()
	{
		if (verseOpen)
			html.append("</div>");
		verseOpen = false;
	}

	private void closeParagraph()
	{
		// The verse div is closed before the paragraph div, so the two nest correctly.
		closeVerse();
		if (paragraphOpen)
			html.append("</div>");
		paragraphOpen = false;
	}

	/**
	 * Paragraph text that continues a verse goes into the verse's next piece.
	 */
	private void appendText(String text)
	{
		if (text.isEmpty())
			return;
		// The verse is still current but its div was closed by a new paragraph, so piece n+1
		// opens. Verse "16" split over two paragraphs gives divs "16" and "16+1". Empty text
		// returns earlier, so no empty piece is made.
		if (verseId != null && !verseOpen)
		{
			html.append("<div class=\"verse\" id=\"").append(verseId).append("+").append(++piece).append("\">");
			verseOpen = true;
		}
		appendInline(text, false);
	}

	/**
	 * Character markers become spans with the tag as class; note parts (\fr, \ft, \xt, ...) run to
	 * the next marker. References in \xt parts, or everywhere when linkAll is set, become R- links.
	 */
	protected void appendInline(String text, boolean linkAll)
	{
		Matcher m = INLINE.matcher(text);
		int pos = 0;
		// spans counts open span elements. part is the note part in force (e.g. "xt"), and any
		// closing marker clears it.
		int spans = 0;
		String part = "";
		while (m.find(pos))
		{
			// Text before the marker is written with the state as it was before this marker.
			appendPlain(text.substring(pos, m.start()), spans > 0, linkAll || part.equals("xt"));
			String tag = m.group(2);
			pos = m.end();
			// A closing marker closes only the innermost span; with no span open it writes nothing
			// but still clears part.
			if (m.group(3).equals("*"))
			{
				if (spans > 0)
				{
					html.append("</span>");
					spans--;
				}
				part = "";
			}
			else if (tag.matches("f|fe|x|fig"))
			{
				// Notes and figures take everything up to their own closing marker, or the rest of
				// the text without one. For "\f + \ft note\f*", body is "+ \ft note", and pos
				// moves past "\f*" (tag length 1 plus 2).
				int end = text.indexOf("\\" + tag + "*", pos);
				String body = end < 0 ? text.substring(pos) : text.substring(pos, end);
				pos = end < 0 ? text.length() : end + tag.length() + 2;
				appendNote(tag, body);
			}
			else if (tag.equals("w") && findGlossaryTopic(text, pos) >= 0)
			{
				// findGlossaryTopic returned a topic, which needs a closing \w*, so end is found.
				// Only the text before '|' is shown, and pos skips the three characters of "\w*".
				int end = text.indexOf("\\w*", pos);
				html.append("<a class=\"w\" href=\"G-").append(findGlossaryTopic(text, pos)).append("\">")
						.append(encode(text.substring(pos, end).split("\\|", 2)[0])).append("</a>");
				pos = end + 3;
			}
			else if (m.group(1).isEmpty() && tag.matches("(f|x)[a-z]+"))
			{
				// Note parts such as \fr, \ft or \xt have no closing markers of their own and run
				// to the next marker, so all open spans close first. Nested '+' parts are handled
				// by the generic branch instead.
				for (; spans > 0; spans--)
					html.append("</span>");
				html.append("<span class=\"").append(tag).append("\">");
				spans++;
				part = tag;
			}
			else
			{
				html.append("<span class=\"").append(tag).append("\">");
				spans++;
			}
		}
		// After the remaining text, every span still open is closed so the output stays balanced.
		appendPlain(text.substring(pos), spans > 0, linkAll || part.equals("xt"));
		for (; spans > 0; spans--)
			html.append("</span>");
	}

	/**
	 * The glossary topic that "\w word|attributes\w*" starting at pos names, or -1: the lemma
	 * attribute (USFM 3 lemma="..." or USFM 2 "|lemma"), else the word.
	 */
	private int findGlossaryTopic(String text, int pos)
	{
		// For "\w grace|lemma="charis"\w*" or the USFM 2 form "\w grace|charis\w*", the name is
		// "charis"; for "\w grace\w*" it is "grace". Attributes containing '=' but no lemma fall
		// back to the word, and the name is trimmed before lookup.
		int end = text.indexOf("\\w*", pos);
		if (end < 0)
			return -1;
		String[] word = text.substring(pos, end).split("\\|", 2);
		Matcher lemma = Pattern.compile("lemma=\"([^\"]*)\"").matcher(word.length > 1 ? word[1] : "");
		String name = lemma.find() ? lemma.group(1) : word.length > 1 && !word[1].contains("=") ? word[1] : word[0];
		return project.getTopicList().findTopic(name.trim());
	}

	/**
	 * Inside a character style, text after '|' is word attributes and is dropped.
	 */
	private void appendPlain(String text, boolean inSpan, boolean linkReferences)
	{
		// The cut applies only inside a span, so a '|' in plain text is kept. Everything from the
		// bar up to the next marker is dropped.
		int bar = text.indexOf('|');
		if (inSpan && bar >= 0)
			text = text.substring(0, bar);
		if (!linkReferences)
		{
			html.append(encode(text));
			return;
		}
		// Splitting after each ';' keeps it with its reference. "Gen 1:1; 2:3" gives "Gen 1:1;"
		// and " 2:3", and the second resolves to Genesis through lastBookId.
		for (String part : text.split("(?<=;)"))
		{
			Matcher m = REFERENCE.matcher(part);
			Reference reference = m.matches() ? toReference(m) : null;
			if (reference == null)
				html.append(encode(part));
			else
				html.append(encode(m.group(1))).append("<a href=\"R-").append(links.addReference(reference))
						.append("\">").append(encode(part.substring(m.end(1), m.start(5)))).append("</a>")
						.append(encode(m.group(5)));
		}
	}

	private void appendNote(String tag, String body)
	{
		// The first word is the caller and the rest is the content. For "+ \ft See here.", the
		// caller is "+" and the content is "\ft See here.". A figure ignores both and gets the
		// whole body.
		String caller = body.trim().split("\\s+", 2)[0];
		String content = body.trim().length() > caller.length() ? body.trim().substring(caller.length()).trim() : "";
		if (tag.equals("fig"))
		{
			appendFigure(body);
		}
		else if (tag.equals("x"))
		{
			CrossReference crossReference = new CrossReference(content);
			// References are gathered from each \xt part, up to the next backslash, split at ';'.
			// Unreadable ones are skipped, but the cross reference is linked even if none remain.
			Matcher m = Pattern.compile("\\\\xt\\s+([^\\\\]*)").matcher(content);
			while (m.find())
			{
				for (String part : m.group(1).split(";"))
				{
					Reference reference = parseReference(part);
					if (reference != null)
						crossReference.getReferences().add(reference);
				}
			}
			html.append("<a class=\"xr\" href=\"X-").append(links.addCrossReference(crossReference)).append("\">")
					.append(caller.matches("[+-]") ? "\u2020" : encode(caller)).append("</a>");
		}
		else
		{
			int index = links.addFootnote(new Footnote(content));
			// Automatic callers count a to z per page and then wrap, so the 27th is 'a' again.
			// Literal callers do not advance the count.
			String shown = caller.matches("[+-]") ? String.valueOf((char) ('a' + noteCount++ % 26)) : caller;
			html.append("<a class=\"fn\" href=\"F-").append(index).append("\">").append(encode(shown)).append("</a>");
		}
	}

	/**
	 * USFM 3 "caption|src=\"file\" ..." or USFM 2 "desc|file|size|loc|copy|caption|ref". The image
	 * is shown only if it is among the known illustrations (when they are known).
	 */
	private void appendFigure(String body)
	{
		// A limit of -1 keeps empty trailing fields, so positions stay fixed. USFM 2
		// "Map|map.jpg|col|||The land|1:1" gives file "map.jpg" and caption "The land" (field 5).
		// USFM 3 "The land|src=\"map.jpg\" size=\"col\"" gives the same pair.
		String[] fields = body.split("\\|", -1);
		Matcher src = Pattern.compile("src=\"([^\"]*)\"").matcher(body);
		String file = src.find() ? src.group(1) : fields.length > 1 ? fields[1].trim() : "";
		String caption = src.find(0) ? fields[0].trim() : fields.length > 5 ? fields[5].trim() : "";
		// A rejected figure adds no image entry, so the I- indexes stay consecutive over the
		// figures actually shown.
		if (file.isEmpty() || (illustrations != null && !illustrations.contains(file)))
			return;
		String path = "illustrations/" + file;
		html.append("<div class=\"fig\"><a href=\"I-").append(links.addImage(path)).append("\"><img src=\"")
				.append(encode(path)).append("\"></a><div class=\"cap\">").append(encode(caption)).append("</div></div>");
	}

	/**
	 * Reads "Book 3:16-18", "3:16" (the previous book) or "Book 3"; the book may be given by id,
	 * abbreviation or name. Returns null when the text is no reference to a known book.
	 */
	protected Reference parseReference(String text)
	{
		// The whole text must match the pattern; leading brackets and trailing text are allowed by
		// groups 1 and 5.
		Matcher m = REFERENCE.matcher(text);
		return m.matches() ? toReference(m) : null;
	}

	private Reference toReference(Matcher m)
	{
		// A reference without a book name uses the last book. A name matching no book rejects the
		// reference and leaves lastBookId unchanged. "Gen. 3:16" looks up "Gen"; "3" alone is
		// chapter 3 with null verses.
		String bookId = lastBookId;
		if (m.group(2) != null)
		{
			Book book = findBook(m.group(2).trim().replaceAll("\\.$", ""));
			bookId = book != null ? book.getId() : null;
		}
		if (bookId == null)
			return null;
		lastBookId = bookId;
		return new Reference(bookId, Integer.parseInt(m.group(3)), m.group(4));
	}

	protected Book findBook(String name)
	{
		// Names are compared case-insensitively with each book's id, abbreviation and name, and
		// the first matching book wins.
		for (Book book : project.getBookCollection().getBooks())
		{
			if (name.equalsIgnoreCase(book.getId()) || name.equalsIgnoreCase(book.getAbbreviation())
					|| name.equalsIgnoreCase(book.getName()))
				return book;
		}
		return null;
	}

	/**
	 * Sets up a fragment render outside renderMarkers: a new buffer, link list and default book.
	 * Unlike renderMarkers, it neither clears links nor resets verse, paragraph or heading state.
	 */
	protected void startFragment(ReferenceList links, String bookId)
	{
		html = new StringBuilder();
		this.links = links;
		lastBookId = bookId;
		noteCount = 0;
	}

	protected StringBuilder getHtml()
	{
		// The live buffer; the next startFragment or renderMarkers replaces it with a new one.
		return html;
	}
}
