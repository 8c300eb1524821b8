package org.renvaren.app.android.scripture.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.html.HtmlBuilder;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.model.ReferenceList;

/**
 * A popup over the activity's main view. It shows HTML (references, footnotes, cross references,
 * topics), the book and chapter selectors and the font size selector; choices and the numbered
 * links of the HTML go back to the owner as PopupListener calls. One popup shows at a time.
 */
public class ReferencePopup
{
	private static final int MIN_FONT_SIZE = 10;
	private static final int MAX_FONT_SIZE = 40;

	private final ScriptureActivity owner;
	private final Project project;
	private final View anchor;
	private String htmlHeader = "";
	private String htmlFooter = "";
	private ReferenceList references = null;
	private List<Chapter> chapters = null;
	private PopupWindow popup = null;

	public ReferencePopup(ScriptureActivity owner, Project project, View anchor)
	{
		this.owner = owner;
		this.project = project;
		this.anchor = anchor;
	}

	public void setHtmlHeader(String htmlHeader)
	{
		this.htmlHeader = htmlHeader;
	}

	public void setHtmlFooter(String htmlFooter)
	{
		this.htmlFooter = htmlFooter;
	}

	/**
	 * Numbered links in the HTML refer to entries of refs.
	 */
	public void show(String html, ReferenceList refs)
	{
		references = refs;
		WebView webView = new WebView(owner);
		webView.setWebViewClient(new PopupWebViewClient(this));
		webView.loadDataWithBaseURL(HtmlBuilder.getBaseUrl(), htmlHeader + html + htmlFooter,
				"text/html", "UTF-8", null);
		open(webView, anchor.getHeight() / 2);
	}

	/**
	 * The list shows book names, the grid their abbreviations; a book without one shows its id.
	 */
	public void showBookSelector(boolean useListUI)
	{
		List<String> names = new ArrayList<String>();
		for (Book book : project.getBookCollection().getBooks())
		{
			String name = useListUI ? book.getName() : book.getAbbreviation();
			names.add(StringUtils.isEmpty(name) ? book.getId() : name);
		}
		AbsListView view;
		if (useListUI)
		{
			view = new ListView(owner);
		}
		else
		{
			GridView grid = new GridView(owner);
			grid.setNumColumns(5);
			view = grid;
		}
		showSelector(view, names, true);
	}

	public void showFontSizeSelector()
	{
		SeekBar bar = new SeekBar(owner);
		bar.setMax(MAX_FONT_SIZE - MIN_FONT_SIZE);
		bar.setProgress(project.getConfig().getFontSize() - MIN_FONT_SIZE);
		bar.setOnSeekBarChangeListener(new FontSizeChangeListener(this));
		open(bar, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The chapter selector of the current book, its introduction first.
	 */
	public void showChapterSelector()
	{
		Book book = project.getCurrentBook();
		chapters = new ArrayList<Chapter>();
		if (book.hasIntroduction())
		{
			chapters.add(book.getIntroduction());
		}
		chapters.addAll(project.getChapters(book));
		List<String> labels = new ArrayList<String>();
		for (Chapter chapter : chapters)
		{
			labels.add(chapter.getNumber() == 0 ? owner.getLocalizedString("Chapter_Introduction_Symbol")
					: chapter.getNumberText());
		}
		GridView grid = new GridView(owner);
		grid.setNumColumns(6);
		showSelector(grid, labels, false);
	}

	public boolean isPopupShowing()
	{
		return popup != null && popup.isShowing();
	}

	public void dismissPopup()
	{
		if (popup != null)
		{
			popup.dismiss();
			popup = null;
		}
	}

	/**
	 * After a book is chosen, its chapter selector follows when it has more than one page.
	 */
	void onBookChosen(int index)
	{
		dismissPopup();
		owner.onBookSelected(index);
		Book book = project.getCurrentBook();
		if (book == project.getBookCollection().getBooks().get(index) && project.getChapters(book).size() + (book.hasIntroduction() ? 1 : 0) > 1)
		{
			showChapterSelector();
		}
	}

	void onChapterChosen(int index)
	{
		dismissPopup();
		owner.onChapterSelected(chapters.get(index).getNumber());
	}

	void onFontSizeChosen(int progress)
	{
		project.getConfig().setFontSize(progress + MIN_FONT_SIZE);
		owner.onTextSizeChanged();
	}

	/**
	 * Handles "F-n", "G-n", "I-n", "X-n" and "R-n"; references from a popup open with mode 1.
	 */
	void onLinkClicked(String link)
	{
		if (link.length() > 2 && link.charAt(1) == '-' && "FGIXR".indexOf(link.charAt(0)) >= 0)
		{
			int index = Integer.parseInt(link.substring(2));
			dismissPopup();
			switch (link.charAt(0))
			{
				case 'F':
					owner.onShowFootnote(index, references);
					break;
				case 'G':
					owner.onShowGlossary(index);
					break;
				case 'I':
					owner.onShowIllustration(index, references);
					break;
				case 'X':
					owner.onShowCrossReference(index, references);
					break;
				default:
					owner.onOpenReference(references.getReference(index), 1);
					break;
			}
		}
	}

	private void showSelector(AbsListView view, List<String> items, boolean books)
	{
		view.setAdapter(new ArrayAdapter<String>(owner, android.R.layout.simple_list_item_1, items));
		view.setOnItemClickListener(new SelectorClickListener(this, books));
		open(view, anchor.getHeight() / 2);
	}

	private void open(View content, int height)
	{
		dismissPopup();
		content.setBackgroundColor(Color.WHITE);
		popup = new PopupWindow(content, anchor.getWidth() * 9 / 10, height, true);
		// A background lets a touch outside or Back dismiss the popup.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
