package org.renvaren.app.android.scripture.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.model.Reference;
import org.renvaren.app.lib.scripture.model.SearchResult;

/**
 * Rows of the search results list: the reference, then the snippet with its marked matches. Added
 * results are appended to the list given to the constructor, the project's live result list.
 */
public class SearchResultsAdapter extends ArrayAdapter<SearchResult>
{
	private final Project project;

	public SearchResultsAdapter(Context context, Project project, List<SearchResult> results)
	{
		super(context, android.R.layout.simple_list_item_1, results);
		this.project = project;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView view = (TextView) super.getView(position, convertView, parent);
		SearchResult result = getItem(position);
		Reference ref = result.getReference();
		Book book = project.getBookCollection().getBook(ref.getBookId());
		String bookName = book != null ? book.getName() : ref.getBookId();
		view.setText(Html.fromHtml("<b>" + bookName + " " + ref.getChapter() + ":" + ref.getVerses()
				+ "</b><br/>" + result.getText()));
		return view;
	}
}
