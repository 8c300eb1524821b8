/*
 * Shows a search entry view and a results view in one ViewSwitcher and runs scripture searches
 * through SearchTask. onCreateView shows the results side when the project already has an active
 * search, otherwise the entry side; initViews and initResultViews bind only the views of their own
 * side, so any view field may be null until that side is built. performSearch stores the options
 * in the library, flips to the results side and starts a SearchTask that fills the shared adapter
 * and reports to the host activity, which onAttach requires to implement SearchListener.
 * cancelSearch flips back and rebuilds the entry side, and the word buttons built in onStart
 * insert text into the entry.
 */
package org.renvaren.app.android.scripture.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.components.ButtonTextView;
import org.renvaren.app.android.common.util.DisplayUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapter.SearchResultsAdapter;
import org.renvaren.app.lib.common.model.InputButton;
import org.renvaren.app.lib.common.model.InputButtonLine;
import org.renvaren.app.lib.common.model.InputButtonLines;
import org.renvaren.app.lib.common.model.SearchOptions;
import org.renvaren.app.lib.common.model.Settings;
import org.renvaren.app.lib.common.model.font.FontInfo;
import org.renvaren.app.lib.common.util.StringUtils;

public class SearchFragment extends BaseScriptureFragment
{
	/**
	 * Package-private so the listener classes can read and edit the entry text.
	 */
	EditText searchEntry;
	private CheckBox wholeWordsCheckBox;
	private CheckBox accentsCheckBox;
	private LinearLayout buttonContainer = null;
	/**
	 * The host activity, cast in onAttach; it receives the start, finish, first-result and
	 * selection callbacks.
	 */
	SearchListener listener;
	/**
	 * The task from this fragment's last performSearch; it stays null in a fragment built while a
	 * search was already active, which cancelSearch allows for.
	 */
	SearchTask searchTask = null;
	/**
	 * Rebuilt by populateButtons in button-id order, so a button with id n maps to element n - 1.
	 */
	List<InputButton> inputButtons;
	private View rootView;
	private Typeface entryTypeface, buttonTypeface, infoTypeface;
	private TextView searchButton;
	private TextView progressButton;
	private TextView progressLabel;
	private ProgressBar progressBar;
	private TextView infoLeft;
	private TextView infoRight;
	private ListView resultsList;
	private SearchResultsAdapter adapter;
	/**
	 * Null until populateButtons builds buttons; applyButtonStyles does nothing while it is null.
	 */
	private List<TextView> buttonViews = null;
	private View progressView;
	private ViewSwitcher viewSwitcher;
	private View topLine1;
	private View lineTop2;

	/**
	 * Gives the button layout params that fit its parent row: LinearLayout params for a
	 * left-to-right row, RelativeLayout params for a right-to-left row, where populateButtons
	 * later adds the position rules. Margin and padding are applied on all four sides.
	 */
	private ButtonTextView createButton(int width, int height, int margin, int padding, boolean isRtl)
	{
		ButtonTextView button = new ButtonTextView(context);
		ViewGroup.MarginLayoutParams lp;
		
		if (!isRtl)
			lp = new LinearLayout.LayoutParams(width, height);
		else
			lp = new RelativeLayout.LayoutParams(width, height);
		if (!isRtl)
			lp.setMargins(margin, margin, margin, margin);
		else
			lp.setMargins(margin, margin, margin, margin);
		button.setLayoutParams(lp);
		button.setPadding(padding, padding, padding, padding);
		button.setSingleLine();
		button.setGravity(Gravity.CENTER);
		styleView(button, "ui.search.buttons", buttonTypeface);
		
		return button;
	}

	/**
	 * Applies the style's font, its text color with gray as the parse fallback, and a rounded
	 * background in its background color with white as the fallback; the stroke uses the fill
	 * color, so no separate border shows.
	 */
	@SuppressLint("NewApi")
	private void styleView(TextView tv, String style, Typeface tf)
	{
        FontManager.INSTANCE.applyFont(library, tv, style, tf);
		tv.setTextColor(DisplayUtils.parseColor(library.getConfig().getStyleValue(style, "color"), Color.GRAY));
		int backColor = DisplayUtils.parseColor(library.getConfig().getStyleValue(style, "background-color"), Color.WHITE);
		// Create a background from a drawable so that we can round the corners.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(backColor);
		gd.setCornerRadius(5);
		gd.setStroke(1, backColor);
	    // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
	    	tv.setBackground(gd);
	    else
	    	tv.setBackgroundDrawable(gd);
	}

	private void setButtonListener(ButtonTextView button)
	{
		button.setOnClickListener(new WordInsertListener(this));
	}

	private void applyButtonStyles()
	{
		if (buttonViews != null)
		{
			for (TextView button : buttonViews)
			{
				styleView(button, "ui.search.buttons", buttonTypeface);
			}
		}
	}

	private void setSearchButtonListener()
	{
		searchButton.setOnClickListener(new SearchButtonListener(this));
	}

	private void setProgressButtonListener()
	{
		progressButton.setOnClickListener(new CancelButtonListener(this));
	}

	private void setEntryActionListener()
	{
		searchEntry.setOnEditorActionListener(new SearchEditorListener(this));
	}

	private void setResultsListener()
	{
		if (resultsList != null)
		{
			// Blocking descendant focus keeps focusable children inside the rows from taking the
			// touch, so the item click listener still fires.
			resultsList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			resultsList.setOnItemClickListener(new ResultClickListener(this));
		}
	}
		
	/**
	 * The search starts only when the trimmed entry passes StringUtils.hasText; otherwise the call
	 * only hides the keyboard.
	 */
	final void performSearch()
	{
		hideKeyboard();
		String match = searchEntry.getText().toString().trim();
		
		if (StringUtils.hasText(match))	
		{
			SearchOptions searchOptions = buildSearchOptions();
			library.setSearchOptions(searchOptions);
			// Old results are cleared before initResultViews runs, because that method hides the
			// progress panel whenever the project still reports results.
			library.clearSearchResults();

			// Flips from the entry side to the results side of the switcher.
			viewSwitcher.showNext();
			
			// Binds the result views; the adapter is created only when it is null, and
			// cancelSearch sets it to null, so each new search gets a fresh list.
			initResultViews(getView());

			// Each search gets a new task, which is handed the adapter to fill, the host listener
			// and the two info labels for its status and count text.
			searchTask = new SearchTask();
			searchTask.setSearchContext(getProject());
			searchTask.setAdapter(adapter);
			searchTask.setListener(listener);
			searchTask.setStatusViews(infoLeft, infoRight);
			// The listener hears of the start before execute, so this call always comes before any
			// progress callback, which AsyncTask posts to the UI thread later.
			listener.onSearchStarted();
			// perform the search asynchronously
			searchTask.execute();
		}
	}
	
	/**
	 * Reads the entry and both checkboxes again; matching is always case-insensitive, with Unicode
	 * case folding.
	 */
	private SearchOptions buildSearchOptions()
	{
		SearchOptions searchOptions = new SearchOptions();
		String match = searchEntry.getText().toString().trim();
		searchOptions.setText(match);
		searchOptions.setPattern(buildPattern(searchOptions.getText()));
		searchOptions.setWholeWords(wholeWordsCheckBox.isChecked());
		searchOptions.setMatchAccents(accentsCheckBox.isChecked());
		searchOptions.setPatternFlags(Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return searchOptions;
	}

	/**
	 * Uses the font of the chapter-number button style to decide the layout direction; when no
	 * font is found, the layout is left-to-right.
	 */
	private boolean hasRtlFont()
	{
		String chapterNumFont = library.getConfig().getStyleValue("ui.button.chapter-number", "font-family");
		FontInfo fontInfo = library.getConfig().getFonts().findFont(chapterNumFont, "", "");
		if (fontInfo != null && fontInfo.isRightToLeft())
			return true;
		else
			return false;
	}

	private void hideKeyboard()
	{
        InputMethodManager mgr =
            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(searchEntry.getWindowToken(), 0);
	}
	
	private void showKeyboard()
	{
	    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
	    	      Context.INPUT_METHOD_SERVICE);
	    	    imm.showSoftInput(searchEntry, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * The entry text is quoted, so it is matched literally. In whole-word form, group 1
	 * is the leading boundary, group 2 the match and group 3 the trailing boundary, and SearchTask
	 * highlights by these group numbers. Example: "love" matches in "(love)" and "love," but not
	 * in "loves".
	 */
	private String buildPattern(String match)
	{
		String pattern;
		match = Pattern.quote(match);
		// Only spaces, parentheses, the string ends and . , ! ? count as word boundaries here, so
		// "love;" or "love:" is not found in whole-word mode.
		if (wholeWordsCheckBox.isChecked())
			pattern = "(^|\\s|\\()(" + match + ")($|\\s|\\.|,|!|\\?|\\))";
		else
			pattern = "(" + match + ")";
		return pattern;
	}
	
	/**
	 * With an active search, the results side is rebuilt from the stored results and the entry
	 * views stay unbound, which is why onStart and onResume test isSearchActive before touching
	 * them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflator.inflate(R.layout.fragment_search, container, false);
		viewSwitcher = (ViewSwitcher)rootView.findViewById(R.id.viewSwitcher);
		if (getProject().isSearchActive())
		{
			viewSwitcher.showNext();
			initResultViews(rootView);
		}
		else
			initViews(rootView);
		return rootView;
	}

	/**
	 * Re-applies the styles after the host's settings changed.
	 */
	public void onSettingsChanged()
	{
		applyStyles();
	}

	/**
	 * Restyles whichever views are bound, checking each for null because only one side of the
	 * switcher may be set up; rootView itself must already exist.
	 */
	public void applyStyles()
	{
		if (searchEntry != null)
			FontManager.INSTANCE.applyFont(library, searchEntry, "ui.search.entry-text", entryTypeface);
		if (searchButton != null)
		{
			Typeface fontFamily = FontManager.INSTANCE.getTypeface(getApp(), getProject(), "ui.search.button");
			styleView(searchButton, "ui.search.button", fontFamily);
		}
		applyButtonStyles();
		
		if (progressLabel != null)
		{
			Typeface fontFamily = FontManager.INSTANCE.getTypeface(getApp(), getProject(), "ui.search.progress-label");
			FontManager.INSTANCE.applyFont(library, progressLabel, "ui.search.progress-label", fontFamily);
		}
		if (progressButton != null)
		{
			Typeface fontFamily = FontManager.INSTANCE.getTypeface(getApp(), getProject(), "ui.search.progress-button");
			styleView(progressButton, "ui.search.progress-button", fontFamily);
		}
		if (wholeWordsCheckBox != null || accentsCheckBox != null)
		{
			if (wholeWordsCheckBox != null)
			{
				Typeface fontFamily = FontManager.INSTANCE.getTypeface(getApp(), getProject(), "ui.search.checkbox");
				FontManager.INSTANCE.applyFont(library, wholeWordsCheckBox, "ui.search.checkbox", fontFamily);
			}
			if (accentsCheckBox != null)
			{
				Typeface fontFamily = FontManager.INSTANCE.getTypeface(getApp(), getProject(), "ui.search.checkbox");
				FontManager.INSTANCE.applyFont(library, accentsCheckBox, "ui.search.checkbox", fontFamily);
			}
		}
		// The same background color is used for the root and for the results list below.
		int backgroundColor = DisplayUtils.parseColor(getConfig().getBackgroundColor(), Color.WHITE);
		rootView.setBackgroundColor(backgroundColor);

		if (topLine1 != null && lineTop2 != null)
		{
			// Divider colors come from the audio bar color keys for the current theme, with gray
			// as the parse fallback.
			String color = getConfig().getColors().getColor("AudioBarTopLine1Color", getConfig().getColorTheme());
			topLine1.setBackgroundColor(DisplayUtils.parseColor(color, Color.GRAY));
			color = getConfig().getColors().getColor("AudioBarTopLine2Color", getConfig().getColorTheme());
			lineTop2.setBackgroundColor(DisplayUtils.parseColor(color, Color.GRAY));
		}

		if (resultsList != null)
		{
			resultsList.setBackgroundColor(backgroundColor);
			FontManager.INSTANCE.applyFont(library, infoLeft, "ui.search.info-panel", infoTypeface);
			FontManager.INSTANCE.applyFont(library, infoRight, "ui.search.info-panel", infoTypeface);
		}
	}

	@Override
	public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the interface we require. If not, it throws an exception
		try
		{
			listener = (SearchListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement OnSearchListener");
		}
    }

	/**
	 * Binds the entry side: the entry, the search button, the two option checkboxes driven by
	 * settings, and the button container when the search-input-buttons feature is on. Buttons are
	 * not built here; populateButtons does that from onStart.
	 */
	@SuppressLint("NewApi")
	public void initViews(View rootView)
	{
		entryTypeface = FontManager.INSTANCE.getTypeface(getApp(), getProject(), "ui.search.entry-text");
		buttonTypeface = FontManager.INSTANCE.getTypeface(getApp(), getProject(), "ui.search.buttons");

		// Set the hint text
		searchEntry = (EditText)rootView.findViewById(R.id.edtSearch);
		String hintText = getLocalizedString("Search_Text_Hint");
		final boolean isRtl = hasRtlFont();
		// For a right-to-left font the hint gets a leading space, and on API 17 and later the
		// entry's text turns right-to-left as soon as it holds any strong right-to-left character.
		if (isRtl)
		{
			hintText = " " + hintText;			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				searchEntry.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
		}
		searchEntry.setHint(hintText);
		setEntryActionListener();
		
		searchButton = (TextView)rootView.findViewById(R.id.btnSearch);
		String buttonText = getLocalizedString("Search");
		if (isRtl)
		{
			// Pad the label with spaces for right-to-left fonts.
			buttonText = " " + buttonText + " ";
		}
		searchButton.setText(buttonText);
		setSearchButtonListener();
		
		boolean showWholeWords, showAccents, defaultWholeWords, defaultAccents;
		
		Settings settings = getConfig().getSettings();
		// The checkboxes are reset to their configured defaults on every call, so returning
		// through cancelSearch drops any choice the user made.
		wholeWordsCheckBox = (CheckBox)rootView.findViewById(R.id.chkWholeWords);
		defaultWholeWords = settings.getBoolean("search-whole-words-default");
		wholeWordsCheckBox.setChecked(defaultWholeWords); 
		showWholeWords = settings.isEnabled("search-whole-words-show");
		// A hidden checkbox keeps its default value, so that setting still shapes every search.
		if (!showWholeWords)
			wholeWordsCheckBox.setVisibility(View.GONE);
		else
			wholeWordsCheckBox.setText(getLocalizedString("Search_Match_Whole_Words"));
		
		accentsCheckBox = (CheckBox)rootView.findViewById(R.id.chkAccents);
		defaultAccents = settings.getBoolean("search-accents-default");
		accentsCheckBox.setChecked(defaultAccents);
		showAccents = settings.isEnabled("search-accents-show");
		if (!showAccents) 
			accentsCheckBox.setVisibility(View.GONE);
		else
			accentsCheckBox.setText(getLocalizedString("Search_Match_Accents"));
		
		boolean enableButtons = getConfig().hasFeature("search-input-buttons");
		if (enableButtons)
		{
			buttonContainer = (LinearLayout)rootView.findViewById(R.id.viewButtons);
		}
		
		applyStyles();
	}

	public void hideProgress()
	{
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Reuses the progress panel for the no-match message; the button label changes from cancel to
	 * search-again, and cancelSearch checks that label to decide whether to cancel the task.
	 */
	public void showNoResults()
	{
		progressView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		progressLabel.setText(getLocalizedString("Search_No_Matches_Found"));
		progressButton.setText(getLocalizedString("Search_Again_Button"));
	}
	
	/**
	 * Serves as both cancel and search-again: the task is cancelled only while the button still
	 * shows the cancel label, then the entry side is shown and rebuilt, and clearing adapter makes
	 * the next search build a new one.
	 */
	protected void cancelSearch()
	{
		// A fragment rebuilt while a search runs has no task of its own to cancel.
		if (searchTask != null && progressButton.getText().equals(getLocalizedString("Search_Cancel_Button")))
			searchTask.cancel(true);
		viewSwitcher.showPrevious();
		adapter = null;
		initViews(rootView);
	}

	/**
	 * Buttons are only built while the container is empty, so repeat calls add no duplicates.
	 * Button ids run 1, 2, 3… across all lines in the same order as inputButtons.
	 */
	protected void populateButtons()
	{
		InputButtonLines buttonLines = getProject().getConfig().getInputButtonLines();
		final boolean isRtl = hasRtlFont();
		if (buttonLines != null && buttonContainer != null)
		{
			// Margin and padding are converted from dp; width and height come from the button
			// style, defaulting to 30 and 35.
			final int margin = dpToPx(2);
			final int padding = dpToPx(1);
			final int width = getIntSetting("ui.search.buttons", "width", 30);
			final int height = getIntSetting("ui.search.buttons", "height", 35);
			ButtonTextView lastButton = null;
			int count = 1;
			if (buttonContainer.getChildCount() == 0)
			{
				inputButtons = new ArrayList<InputButton>();
				buttonViews = new ArrayList<TextView>();
				// Each configured line becomes one row: a horizontally scrolling LinearLayout for
				// left-to-right, or a full-width RelativeLayout for right-to-left so its buttons
				// can be anchored from the right edge.
				for (InputButtonLine group : buttonLines)
				{
					ViewGroup buttonLine;
					if (!isRtl)
					{
						HorizontalScrollView sv = new HorizontalScrollView(getActivity());
						sv.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						buttonContainer.addView(sv);
						
						buttonLine = new LinearLayout(getActivity());
						((LinearLayout)buttonLine).setOrientation(LinearLayout.HORIZONTAL);
						sv.addView(buttonLine);
					}
					else
					{
						buttonLine = new RelativeLayout(getActivity());
						buttonLine.setLayoutParams(new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						buttonContainer.addView(buttonLine);
						// Resetting lastButton makes each right-to-left row start again at the
						// right edge.
						lastButton = null;
					}
					List<InputButton> words = group.getButtons();
					for (InputButton phrase : words)
					{
						ButtonTextView button = createButton(width, height, margin, padding, isRtl);
						String word = phrase.getLabel();
						word = StringUtils.resolveEscapes(word);
						button.setText(word);
						// The id is both the anchor the next right-to-left button is placed
						// against and the 1-based index that WordInsertListener uses into
						// inputButtons.
						button.setId(count++);
		
						if (isRtl)
						{
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)button.getLayoutParams();
							// The first button in a row is pinned to the right and each later one
							// sits left of the one before. Example: buttons with ids 4, 5 and 6 in
							// one row put 5 left of 4 and 6 left of 5.
							if (lastButton == null)
								lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							else
								lp.addRule(RelativeLayout.LEFT_OF, lastButton.getId());
						}
		
						buttonLine.addView(button);
						
						setButtonListener(button);
						inputButtons.add(phrase);
						buttonViews.add(button);
						
						lastButton = button;
					}
				}
			}
			// Restyles the buttons on every call, including when the container was already filled.
			applyButtonStyles();
		}

		if (entryTypeface != null && searchEntry != null)
			searchEntry.setTypeface(entryTypeface);
	}
	
	/**
	 * Binds the results side and resets the progress panel to a running state with a cancel
	 * button. When the project already holds results, as when the view is rebuilt during or after
	 * a search, the match count is shown and the progress panel is hidden.
	 */
	@SuppressLint("NewApi")
	public void initResultViews(View rootView)
	{
		infoTypeface = FontManager.INSTANCE.getTypeface(getApp(), getProject(), "ui.search.info-panel");
		progressView = rootView.findViewById(R.id.viewProgress);
		progressBar = (ProgressBar)rootView.findViewById(R.id.barSearchProgress);
		progressBar.setVisibility(View.VISIBLE);
		progressLabel = (TextView)rootView.findViewById(R.id.lblSearchProgress);
		progressLabel.setText(getLocalizedString("Search_Searching"));
		progressButton = (TextView)rootView.findViewById(R.id.btnSearchProgress);
		progressButton.setText(getLocalizedString("Search_Cancel_Button"));
		setProgressButtonListener();
		
		topLine1 = rootView.findViewById(R.id.viewLineTop1);
		lineTop2 = rootView.findViewById(R.id.viewLineTop2);
		
		infoLeft = (TextView)rootView.findViewById(R.id.lblSearchInfoLeft);
		infoRight = (TextView)rootView.findViewById(R.id.lblSearchInfoRight);
		
		resultsList = (ListView)rootView.findViewById(R.id.lstView);
		setResultsListener();
		// A retained adapter is kept so a rebuilt view shows the same list; a new one is built
		// over the project's result list.
		if (adapter == null)
			adapter = new SearchResultsAdapter(getActivity(), getProject(), getProject().getSearchResults());
		resultsList.setFastScrollEnabled(true);
		// setFastScrollAlwaysVisible needs API 16; below that only ordinary fast scrolling is
		// enabled.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			resultsList.setFastScrollAlwaysVisible(true);
		resultsList.setAdapter(adapter);
		
		if (getProject().getSearchResults().size() > 0)
		{
			// The number shown is the total count of highlighted matches, which can exceed the
			// number of result rows because one row may hold several matches.
			String resultsFound = String.format(getLocalizedString("Search_Number_Found"), getProject().getSearchOptions().getMatchCount());
			infoRight.setText(resultsFound);
			hideProgress();
		}
		applyStyles();
	}

	/**
	 * Buttons are built only when the entry side is bound, since buttonContainer is never looked
	 * up while a search is active.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		if (!getProject().isSearchActive())
			populateButtons();
	}

	/**
	 * searchEntry is bound by initViews, which onCreateView() skips when a search is active. The guard avoids
	 * touching it in that case.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (!getProject().isSearchActive())
		{
			searchEntry.setFocusableInTouchMode(true);
			searchEntry.requestFocus();
			showKeyboard();
		}
	}

}
