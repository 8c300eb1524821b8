package org.renvaren.app.android.scripture.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ViewSwitcher;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.components.CustomisedWebView;
import org.renvaren.app.android.common.components.EditHistory;
import org.renvaren.app.android.common.components.Invalidatable;
import org.renvaren.app.android.common.components.OnReadyListener;
import org.renvaren.app.android.common.components.OnReadyToScrollListener;
import org.renvaren.app.android.common.components.OnScreenTapListener;
import org.renvaren.app.android.common.components.TapDetectingImageView;
import org.renvaren.app.android.common.components.ZoomTapImageView;
import org.renvaren.app.android.common.util.DisplayUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureState;
import org.renvaren.app.android.scripture.audio.AudioSearchTask;
import org.renvaren.app.android.scripture.audio.PlaybackListener;
import org.renvaren.app.android.scripture.components.UsfmEditor;
import org.renvaren.app.lib.common.config.AnimationType;
import org.renvaren.app.lib.common.config.ImageLocation;
import org.renvaren.app.lib.common.config.LayoutImage;
import org.renvaren.app.lib.common.config.ScreenOrientation;
import org.renvaren.app.lib.common.config.styles.StyleRule;
import org.renvaren.app.lib.common.util.ColorUtils;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.html.HtmlBuilder;
import org.renvaren.app.lib.scripture.io.usfm.UsfmTextImporter;
import org.renvaren.app.lib.scripture.model.AudioSegment;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.BookCollection;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Marker;
import org.renvaren.app.lib.scripture.model.ReferenceList;
import org.renvaren.app.lib.scripture.model.VerseList;
import org.renvaren.app.lib.scripture.positions.ElementPositions;
import org.renvaren.app.lib.scripture.styles.StyleSelectors;

/**
 * The chapter fragment
 */
public class ChapterFragment extends BaseScriptureFragment
		implements GestureDetector.OnGestureListener, KenBurnsView.TransitionListener,
		OnReadyToScrollListener {
	private String bookId = "";
	String bookCollectionId = "";
	private int pageIndex = -1;
	private View rootView;

	CustomisedWebView webView;
	private PopupWindow popupWindow;
	private HtmlBuilder htmlRenderer;
	private TapDetectingImageView illustrationView = null;
	private ZoomTapImageView animatedIllustration = null;
	Chapter currentSection = null;
	private int fontSize = 0;
	GestureDetector gestureDetector = null;
	ScaleGestureDetector scaleDetector = null;
	private UsfmEditor editor;
	private EditHistory editorHelper;
	private ViewSwitcher viewSwitcher;
	private Typeface typeface;
	OnScreenTapListener screenTapListener = null;
	ContentReadyListener pageLoadedListener = null;
	OnReadyListener fontSizeListener = null;
	Invalidatable textChangedListener = null;
	HighlightListener scrollPositionListener = null;
	PopupLinkListener popupLinkListener = null;
	VerseListener verseSelectedListener = null;
	PlaybackListener audioEventListener = null;
	private ImageView topImage;
	private ImageView topLeftImage;
	private ImageView topRightImage;
	private ImageView leftImage;
	private ImageView rightImage;
	private ImageView bottomImage;
	private ImageView bottomLeftImage;
	private ImageView bottomRightImage;
	String pendingScrollId;
	long lastScaleTime = 0;
	boolean legacyWebView = false;

	Handler handler = new Handler();
	private Runnable scrollRunnable;
	int scrollMode, scrollPosition;
	boolean linkFollowed = false;
	long lastScrollTime;
	private boolean sectionPositionsStale = false;
	boolean versePositionsStale = false;
	boolean versePositionsUpdating = false;
	private boolean scrollPending = false;
	private int bottomOffset = 0;
	private ChapterPageAnimation transitionGenerator = null;
	String savedPositionId = null;
	private Handler scrollHandler = new Handler();
	AudioSearchTask audioSearchTask;

	ElementPositions sectionHeadingPositions;
	ElementPositions versePositions;
	float scale;

	/**
	 * Create a new instance of the chapter fragment
	 * @param bookId The book ID
	 * @param bookCollectionId The book collection ID
	 * @param pageIndex The index of the page within the book
	 */
	public static ChapterFragment newInstance(String bookId, String bookCollectionId, int pageIndex) {
		// Argument keys here must match the ones read back in onCreateView.
		ChapterFragment f = new ChapterFragment();

		// Supply book parameters as an argument.
		Bundle args = new Bundle();
		args.putString("book-id", bookId);
		args.putString("book-collection-id", bookCollectionId);
		args.putInt("page-index", pageIndex);
		f.setArguments(args);

		return f;
	}

	/**
	 * Called when the a view is created in order to display the content to the
	 * user
	 * 
	 * @param inflater The layout inflater to use
	 * @param container The parent container
	 * @param state The bundle containing the saved version
	 * @returns The root view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		// The book, collection and page index are read before content setup, because
		// getCurrentSection and getCurrentBook depend on them.
		ensureLibrary();
		bookId = getArguments().getString("book-id");
		bookCollectionId = getArguments().getString("book-collection-id");
		pageIndex = getArguments().getInt("page-index", 0);
		if (state != null) {
			// Restored verse ID from savePosition; it is null on a fresh start.
			savedPositionId = state.getString("current-position-id");
		}
		rootView = inflater.inflate(R.layout.fragment_chapter, container, false);
		viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
		
		if (hasLibrary()) {
			// The editor is shown only on the page whose section is the library's edit chapter;
			// every other page renders through the web view.
			if (getProject().isEditing() && library.getEditChapter() == getCurrentSection()) {
				showEditor();
			}
			else {
				setupContent();
			}
		}
		
		// Used by scrollToVerse to retry while the web view has no content height yet.
		scrollRunnable = new ChapterRefreshRunnable(this);
		return rootView;
	}

	/**
	 * Scroll to the pending verse, if there is one
	 */
	@Override
	public void scrollIfPending() {
		// Retries the verse stored in pendingScrollId.
		if (scrollPending) {
			scrollToVerse(pendingScrollId);
		}
	}
	
	/**
	 * Called when the fragment is attached to a parent activity
	 * 
	 * @param activity The parent activity
	 */
	@Override 
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement all eight listener types; each failed cast is rethrown
		// with a message naming the missing interface.
		try {
			screenTapListener = (OnScreenTapListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnScreenTapListener");
		}
	
		try {
			scrollPositionListener = (HighlightListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnScrollPositionChangedListener");
		}
		try {
			pageLoadedListener = (ContentReadyListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ContentReadyListener");
		}
		try {
			fontSizeListener = (OnReadyListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFontSizeChangedListener");
		}
		try {
			textChangedListener = (Invalidatable) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement Invalidatable");
		}
		try {
			popupLinkListener = (PopupLinkListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnPopupLinkListener");
		}
		try {
			verseSelectedListener = (VerseListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnVerseSelectedListener");
		}
		try {
			audioEventListener = (PlaybackListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnAudioEventListener");
		}
	}

	/**
	 * Attach the JavaScript interface to the web view
	 * @param view The web view
	 * @param iface The javascript interface
	 * @param objName The name of the java script object
	 * @param urlTag The URL tag that will be used to distinguish between normal
	 * prompts and commands being sent via the URL
	 */
	protected void attachJavascriptInterface(WebView view, Object iface,
			String objName, String urlTag) {
		// On SDK 10 and below no Java object is added to the page, and only legacyWebView is set.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			legacyWebView = true;
		} else {
			view.addJavascriptInterface(iface, objName);
		}
		// Both clients receive the interface object and URL tag, so calls can still reach it where
		// addJavascriptInterface is skipped.
		view.setWebViewClient(new ChapterWebViewClient(this, iface, objName, urlTag));
		view.setWebChromeClient(new JsPromptClient(this, iface, urlTag));
	}

	/**
	 * Called when the transition starts
	 * @param transition The transition that is starting
	 */
	@Override
	public void onTransitionStart(Transition transition) {
		// Empty. We don't have anything to do when the transition begins
	}

	/**
	 * Called when the transition ends
	 * @param transition The transition that has ended
	 */
	@Override
	public void onTransitionEnd(Transition transition) {
		if (animatedIllustration != null) {
			animatedIllustration.resume();
		}
	}

	/**
	 * Add the specified text to the editor
	 * @param text The text to add
	 * @param bInsertOnNewLine Flag indicating whether the text should be
	 * inserted on the next line or at the current cursor position
	 */
	public void insertText(String text, boolean bInsertOnNewLine) {
		String insertedText = text;
		// A newline is prefixed only when the caret is past the start and the previous character
		// is not already a line break.
		if (bInsertOnNewLine && editor.getSelectionStart() > 0 &&
				editor.getText().charAt(editor.getSelectionStart() - 1) != '\n') {
			// If we are not at the beginning of a line already,
			// then we need to add a line break
			insertedText = "\n" + text;
		}
		// The selection can be -1 when there is none, so both ends are clamped to 0; min/max also
		// handles a selection made backwards.
		int selectionStart = Math.max(editor.getSelectionStart(), 0);
		int selectionEnd = Math.max(editor.getSelectionEnd(), 0);
		int insertStart = Math.min(selectionStart, selectionEnd);
		int insertEnd = Math.max(selectionStart, selectionEnd);
		editor.getText().replace(insertStart, insertEnd, insertedText, 0, insertedText.length());
		// The caret offset is counted from the original selection start, not from the end of the
		// inserted text.
		if (text.startsWith("\\f")) {
			// Special insert feature for footnotes - this will
			// move the caret to the correct position for text to
			// be entered in the footnote
			editor.setSelection(selectionStart + 5);
		}
		editor.highlightText();
	}

	/**
	 * Show the editor
	 */
	public void showEditor() {
		// The editor view must be showing before initEditor looks it up and fills it.
		viewSwitcher.showNext();
		initEditor();
	}

	/**
	 * Show the web view
	 */
	public void showWebView() {
		// Edits are written back into the book before the web view is rebuilt, so the rendered
		// chapter reflects them.
		saveEditorText();
		viewSwitcher.showPrevious();
		setupContent();
	}

	/**
	 * Determine whether the scroll function was used within the last second
	 * @return True if it was used recently; false otherwise
	 */
	protected boolean wasRecentlyScrolled() {
		// Example: a scroll 400 ms ago gives true; resetScrollTime sets 0, so the difference is
		// always far above 1000.
		return (System.currentTimeMillis() - lastScrollTime) < 1000;
	}

	/**
	 * Reset the scroll time so that it is not considered to be recently
	 * scrolled
	 */
	public void resetScrollTime() {
		lastScrollTime = 0;
	}

	/**
	 * Determine whether a popup dialog is currently showing
	 * @return True if a popup dialog is showing; false otherwise
	 */
	public boolean isPopupShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}
		return false;
	}

	/**
	 * Dismiss any popup dialog that is currently showing
	 */
	public void dismissPopup() {
		if (isPopupShowing()) {
			popupWindow.dismiss();
			// Cleared so isPopupShowing reports false until a new popup is assigned.
			popupWindow = null;
		}
	}

	/**
	 * Determine whether pinch to zoom is enabled
	 * @return True if it is enabled; false otherwise
	 */
	protected boolean isPinchZoomEnabled() {
		return getConfig().hasFeature("pinch-zoom");
	}

	/**
	 * Refresh the illustration by re-layout out the view
	 */
	public void refreshIllustration() {
		if (hasIllustrationView()) {
			ImageView iView = getIllustrationView();
			Drawable d = iView.getDrawable();
			layoutIllustration(iView, d);
			iView.requestLayout();
		}
	}

	/**
	 * Post and invalidate request to the animated illustration
	 */
	public void postInvalidateIllustration() {
		if (animatedIllustration != null) {
			animatedIllustration.postInvalidateDelayed(50);
		}
	}

	/**
	 * Start/resume the illustration animation
	 */
	public void startIllustrationAnimation() {
		if (animatedIllustration != null) {
			animatedIllustration.resume();
		}
	}

	/**
	 * Pause the illustration animation
	 */
	public void pauseIllustrationAnimation() {
		if (animatedIllustration != null) {
			animatedIllustration.pause();
		}
	}

	/**
	 * Stop the illustration animation
	 */
	public void stopIllustrationAnimation() {
		if (animatedIllustration != null) {
			animatedIllustration.pause();
		}
	}

	/**
	 * Apply the specified colors from the color scheme to the chapter text
	 */
	public void applyColors() {
		int colorVal;
		String colorStr;
		int bgColor = getBackgroundColor();
		rootView.setBackgroundColor(bgColor);
		if (webView != null) {
			webView.setBackgroundColor(bgColor);
		}
		if (editor != null) {
			editor.setBackgroundColor(bgColor);
			// The editor is not styled by the stylesheet, so the body text color is applied to it
			// directly.
			colorStr = getConfig().getStyleValue("body", "color");
			colorVal = DisplayUtils.parseColor(colorStr,
					Color.BLACK);
			editor.setTextColor(colorVal);
		}
		StringBuilder sb = new StringBuilder();
		// The theme's text color comes first, as in the page's own style sheet.
		sb.append("ss.addRule('body', 'color:").append(getConfig().getColors().getColor("TextColor",
				getConfig().getColorTheme())).append("'); ");
		// Each colored rule becomes one ss.addRule call on the page's first stylesheet. Selectors
		// and color values go inside single-quoted JavaScript strings, so they must not contain a
		// single quote.
		for (StyleRule styleRule : getConfig().getStyleRules()) {
			String selector = styleRule.getSelector();
			if (StyleSelectors.isExcluded(selector)) {
				continue;
			}
			if (styleRule.hasProperty("color")) {
				colorStr = getConfig().getStyleValue(selector, "color");
				sb.append("ss.addRule('").append(selector).append("', 'color:").append(colorStr).append("'); ");
			}
			if (styleRule.hasProperty("background-color")) {
				colorStr = getConfig().getStyleValue(selector, "background-color");
				sb.append("ss.addRule('").append(selector).append("', 'background-color:").append(colorStr).append("'); ");
			}
		}
		runJavaScript("(function changeColors() { "
				+ "ss = document.styleSheets[0]; "
				+ sb.toString()
				+ " })()");
		// Border images are reloaded because loadImage caches them per color theme.
		placeIllustrations();
	}

	/**
	 * Called whenever the web view has finished loading a page. Heading and verse positions
	 * measured before belong to the old page, so they are fetched again when next needed.
	 */
	void onChapterLoaded() {
		sectionPositionsStale = true;
		versePositionsStale = true;
	}

	/**
	 * Called when the edit chapter is rendered again after editing. The saved text is now shown,
	 * so the editor's undo history no longer applies.
	 */
	private void onEditChapterLoaded() {
		if (editorHelper != null) {
			editorHelper.clear();
		}
	}

	/**
	 * Get the ID of the current book
	 * @return The book's identifier
	 */
	public String getBookId() {
		return bookId;
	}

	/**
	 * Get the index of the current page
	 * @return The page index
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Update the font size with the current value
	 */
	public void refreshFontSize() {
		int newFontSize = getConfig().getFontSize();
		// Skips the JavaScript call when the size has not changed.
		if (fontSize != newFontSize) {
			setFontSize(newFontSize);
		}
	}

	/**
	 * Get the editor helper object
	 * @return The EditHistory object
	 */
	public EditHistory getEditorHelper() {
		return editorHelper;
	}

	/**
	 * Get the bottom offset, which contains bottom layout size
	 * @return The bottom offset amount
	 */
	public int getBottomOffset() {
		return bottomOffset;
	}

	/**
	 * Set the new font size on the chapter text
	 * @param size The font size
	 */
	public void setFontSize(final int size) {
		if (size != fontSize) {
			// Example: size 18 sets body font-size to '18px'.
			String strSize = Integer.toString(size) + "px";
			runJavaScript("(function changeFontSize() { "
					+ "var el = document.getElementsByTagName('body')[0]; "
					+ "el.style.fontSize = '" + strSize + "'; "
					+ "})()");
			fontSize = size;
			if (editor != null) {
				// The same unit populateEditor uses.
				editor.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, fontSize);
			}
			// A new font size reflows the text, so cached heading and verse positions no longer
			// match and must be fetched again.
			sectionPositionsStale = true;
			versePositionsStale = true;
		}
	}

	/**
	 * Apply a color to a verse
	 * @param id The ID of the verse
	 * @param clr The color as a string
	 * @param scrollMode The scroll mode
	 */
	public void colorVerse(String id, String clr, int scrollMode) {
		// A verse may be split across elements: it tries id, then id + 'a', then follows id+1,
		// id+2 and so on until one is missing. All pieces get the color.
		runJavaScript("(function colorElement(id) { "
				+ "var i = 0; "
				+ "var el = document.getElementById(id); "
				+ "if (!el) {  "
				+ "el = document.getElementById(id + 'a'); "
				+ "}"
				+ "while (el) {  "
				+ "el.style.backgroundColor = '" + clr + "';  "
				+ "i++;  "
				+ "el = document.getElementById(id + '+' + i); "
				+ "} "
				+ "})('" + id + "')");
		// Scroll mode 0 colors the verse without scrolling.
		if (scrollMode != 0) {
			this.scrollMode = scrollMode;
			scrollToVerse(id);
		}
	}

	/**
	 * Set the bottom offset, which will contain the height to the bottom
	 * overlays
	 * @param offset The bottom offset
	 */
	public void setBottomOffset(int offset) {
		bottomOffset = offset;
	}

	/**
	 * Scroll to the specified verse
	 * @param id The ID of the verse to scroll to
	 */
	public void scrollToVerse(String id) {
		if (webView != null) {
			// Zero content height means the page has not been laid out yet, so positions cannot be
			// measured.
			if (webView.getContentHeight() > 0) {
				// Scale converts page (CSS) coordinates into web view pixels inside scrollToYPos.
				scale = webView.getScale();
				// Positions are requested before the scroll script is queued, because scrollToYPos
				// looks up the heading above the verse.
				if (sectionPositionsStale || sectionHeadingPositions == null) {
					fetchSectionHeadingPositions();
				}
				if (versePositions == null || versePositionsStale) {
					fetchVersePositions();
				}
				String verseId = id;
				// The top of the first piece and the bottom of the last piece are measured.
				// pageYOffset turns viewport-relative rects into document coordinates, so the
				// result does not depend on the current scroll.
				runJavaScript("(function scrollToElement(id) { "
						+ "var found = false; "
						+ "var i = 0; "
						+ "var el = document.getElementById(id); "
						+ "var yTop = 0; "
						+ "var yBottom = 0; "
						+ "if (!el) {  "
						+ "el = document.getElementById(id + 'a'); "
						+ "}"
						+ "while (el) {  "
						+ "var rect = el.getBoundingClientRect();  "
						+ "if (rect) {    "
						+   "if (yTop == 0) { yTop = rect.top; }    "
						+   "yBottom = rect.bottom;    "
						+   "found = true;  "
						+ "}  "
						+ "i++;  "
						+ "el = document.getElementById(id + '+' + i); "
						+ "}"
						+ "if (found) {  "
						+ "yTop = yTop + window.pageYOffset;  "
						+ "yBottom = yBottom + window.pageYOffset;  "
						+ "JsInterface.scrollToYPos(yTop, yBottom); } "
						+ "})('" + verseId + "')");
				scrollPending = false;
			}
			else {
				// The content is not ready yet, so try again shortly
				pendingScrollId = id;
				scrollPending = true;
				scrollHandler.postDelayed(scrollRunnable, 100);
			}
		}
	}

	/**
	 * Store the current position in the bundle
	 * @param outState The bundle in which to store the data
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savePosition(outState);
	}

	/**
	 * Refresh the font size when the flag is set
	 * @param hidden The new state
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			refreshFontSize();
		}
	}
	
	/**
	 * Called when finger is pressed on the screen
	 * @param e The motion event object
	 * @return Always false
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Called when a fling gesture is detected on the screen
	 * @param e1 The first motion event object
	 * @param e2 The second motion event object
	 * @param velocityX The velocity of the fling along the X axis
	 * @param velocityY The velocity of the fling along the Y axis
	 * @return Always false
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * Called when a long press gesture is detected on the screen
	 * @param e The motion event object for the press
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		// Empty. Long press gesture is not supported
	}

	/**
	 * Called when a scroll gesture is detected on the screen
	 * @param e1 The first motion event object
	 * @param e2 The second motion event object
	 * @param distanceX The distance scrolled along the X axis
	 * @param distanceY The distance scrolled along the Y axis
	 * @return Always false
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * Called when a press is detected on the screen before it is a tap or other gesture
	 * @param e The motion event object for the press
	 */
	@Override
	public void onShowPress(MotionEvent e) {
		// Empty. Not handled.
	}

	/**
	 * Called when a single tap gesture is detected on the screen
	 * @param e The motion event object for the tap
	 * @returns Always false
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Clean up, then pass the call on
	 */
	@Override
	public void onPause() {
		cleanUp();
		super.onPause();
	}

	/**
	 * Create a new imageview
	 * @param w The width
	 * @param h The height
	 * @param weight The weight to apply to the image
	 * @return The new ImageView
	 */
	private ImageView createImageView(int w, int h, float weight) {
		// FIT_XY stretches the border image to whatever size its layout params allow.
		ImageView image = new ImageView(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h, weight);
		image.setLayoutParams(lp);
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		return image;
	}

	/**
	 * Get the name of the image that corresponds to the specified location
	 * @param location The location of the image
	 * @return The image name
	 */
	private String getIllustrationName(ImageLocation location) {
		// Split view uses the portrait border set; full view uses landscape.
		ScreenOrientation orientation = isSplitView() ?
				ScreenOrientation.PORTRAIT : ScreenOrientation.LANDSCAPE;
		LayoutImage image = getConfig().getBorderImages().getImage(
				location, orientation);
		// An empty name makes loadImage skip this slot.
		return image != null ? image.getFilename() : "";
	}

	/**
	 * Get the ID of the verse closest to where the text is scrolled
	 * @param includeScrollAmount Flag indicating whether to include the scroll amount
	 * @return The ID of the verse
	 */
	final String getVerseIdAtScroll(boolean includeScrollAmount) {
		String verseId = null;
		// No lookup while positions are missing or still arriving from JavaScript. Otherwise a
		// partly filled list would give a wrong verse.
		if (scale > 0 && versePositions != null && !versePositionsUpdating) {
			// Example: scrollPosition 600 at scale 2.0 gives y 300 in page coordinates, searched
			// at 290.
			int y = (int) (scrollPosition / scale);
			// Look slightly above the scroll position
			verseId = versePositions.findIdAt(y - 10, includeScrollAmount);
		}
		return verseId;
	}

	/**
	 * Create a new image that can detect taps
	 * @param d The image
	 * @return A new imageview
	 */
	private TapDetectingImageView createTappableImage(Drawable d) {
		TapDetectingImageView imageView = new TapDetectingImageView(getActivity(), null);
		layoutIllustration(imageView, d);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnScreenTapListener(screenTapListener);
		imageView.setImageDrawable(d);
		imageView.requestLayout();
		return imageView;
	}

	/**
	 * Replace one color in the bitmap with another
	 * @param src The original bitmap
	 * @param from The color to replace
	 * @param to The color to replace with
	 * @param tolerance The color tolerance
	 */
	private void replaceColor(Bitmap src, int from, int to, int tolerance) {
	    // Every pixel is visited, so the cost is width × height getPixel/setPixel calls. The
	    // bitmap must be mutable; tintIllustration passes a mutable copy. Alpha is neither
	    // compared nor kept, since the replacement color overwrites the pixel.
	    int width = src.getWidth();
	    int height = src.getHeight();
	    for(int x = 0; x < width; x++){
	        for(int y = 0; y < height; y++){
	            if(colorsClose(src.getPixel(x, y), from, tolerance)) {
	                src.setPixel(x, y, to);
	            }
	        }
	    }
	}

	/**
	 * Layout the illustration so that it takes up the remaining part of the screen space
	 * @param imageView The image view
	 * @param d The image
	 */
	private void layoutIllustration(ImageView imageView, Drawable d) {
		// In the simple layout the image spans the full width with its natural height; otherwise
		// it is fitted into the available screen space.
		if (usesSimpleLayout()) {
			LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(4, 8, 4, 8);
			imageView.setLayoutParams(lp);
		} else {
		    // Determine the amount of space to utilize
			int width = getDisplayWidth();
			int height = getDisplayHeight();
			if (isShowingControls()) {
				height -= getActionBarHeight();			
			} else {
				width = getRealDisplayWidth();
			}
			if (isFullScreen()) {
				height -= getStatusBarHeight();
			}
			// Determine whether or not width or height is the limiting factor for sizing the image
			float imageProportion = (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
			int newWidth = (int) (height * imageProportion);
			if (newWidth > width) {
				// Set width within constraints and adjust height
				newWidth = width;
				height = (int) (newWidth / imageProportion);
			} else {
				newWidth = (int) (height * imageProportion);
			}
			// Center the image horizontally within the container 
			int halfWidthSpace = (width - newWidth) / 2;
			LinearLayout.LayoutParams lp = new LayoutParams(newWidth, height);
			lp.setMargins(halfWidthSpace, 4, halfWidthSpace, 4);
			imageView.setLayoutParams(lp);
		}
	}

	/**
	 * Apply scaling to the image corresponding to the specified corner
	 * @param imageView The image view
	 * @param d The drawable image
	 * @param scaleMode The scale mode (0=none, 1=vertical, 2=horiztonal, 3&mdash;all)
	 * @param density The scaling density
	 */
	private void scaleIllustration(ImageView imageView, Drawable d, int scaleMode, float density) {
		// Only the dimensions named by the mode are replaced; the layout params must already be
		// set, as createImageView does.
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		switch (scaleMode)
		{
		case 1:
			lp.height = (int) (d.getIntrinsicHeight() * density);
			break;
		case 2:
			lp.width = (int) (d.getIntrinsicWidth() * density);
			break;
		case 3:
			lp.width = (int) (d.getIntrinsicWidth() * density);
			lp.height = (int) (d.getIntrinsicHeight() * density);
			break;
		case 0:
		default:
			break;
		}
	}

	/**
	 * Load an image for the specified container, and apply the specified scaleMode (0=none, 1=vertical, 2=horiztonal, 3&mdash;all)
	 * @param imgView The image view
	 * @param filename The file name
	 * @param scaleMode The scale mode (0=none, 1=vertical, 2=horiztonal, 3&mdash;all)
	 */
	private void loadImage(ImageView imgView, String filename, int scaleMode) {
		if (StringUtils.isNotEmpty(filename) && imgView != null) {
			// Load the image from the cache or from the assets
			String cacheKey = filename + "_" + getConfig().getColorTheme();
			Drawable image = ScriptureState.INSTANCE.getDrawableCache().get(cacheKey);
			if (image != null) {
				// The cached drawable is the tinted BitmapDrawable built with this fragment's
				// resources, so it is sized with density 1 here.
				scaleIllustration(imgView, image, scaleMode, 1);
				imgView.setImageDrawable(image);
			} else {
				try {
					// A missing or unreadable asset is ignored, and the view keeps whatever it
					// showed before.
					InputStream in = getAssets().open(filename);
					image = Drawable.createFromStream(in, null);
					in.close();
					float density = getResources().getDisplayMetrics().density;
					scaleIllustration(imgView, image, scaleMode, density);
					image = tintIllustration(image);
					imgView.setImageDrawable(image);
					// Cache the image
					ScriptureState.INSTANCE.getDrawableCache().put(cacheKey, image);
				}
				catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Add the middle images to the layout
	 * @param l The linear layout to receive the images
	 */
	private void addMiddleImages(LinearLayout l) {
		LinearLayout ll3 = new LinearLayout(getActivity());
		ll3.setOrientation(LinearLayout.HORIZONTAL);
		// Height 0 with weight 1 lets this row take the vertical space left between the top and
		// bottom image rows.
		ll3.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1));
		ll3.setGravity(Gravity.CENTER);
		leftImage = createImageView(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
		ll3.addView(leftImage);
		// Weighted, so the web view fills the width between the left and right border images.
		addWebView(ll3, true);
		rightImage = createImageView(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
		ll3.addView(rightImage);
		l.addView(ll3);
	}

	/**
	 * Add a web view to the layout of the fragment
	 * @param l The layout to add it to
	 * @param bUseWeight Flag indicating whether to use weight when creating the layout
	 */
	private void addWebView(LinearLayout l, boolean bUseWeight) {
		webView = new CustomisedWebView(getActivity());
		LinearLayout.LayoutParams lp;
		if (bUseWeight) {
			// Width 0 and weight 1 only work inside a horizontal LinearLayout, as in
			// addMiddleImages.
			lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		} else {
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		webView.setLayoutParams(lp);
		l.addView(webView);
	}

	/**
	 * Fade a verse between two colors
	 * @param id The verse ID
	 * @param col1 The starting color
	 * @param col2 The ending color
	 * @param refId The reference ID passed on to the fade
	 */
	final void fadeVerse(String id, String col1, String col2, String refId) {
		// Uses the same piece lookup as colorVerse and calls the page's fade function for each
		// piece with a 3000 ms duration.
		runJavaScript("(function fadeElement(id) { "
				+ "var i = 0; "
				+ "var el = document.getElementById(id); "
				+ "if (!el) {  "
				+ "el = document.getElementById(id + 'a'); "
				+ "}"
				+ "while (el) {  "
				+ "fade(el, "
				+ ColorUtils.toJavaScriptColor(col1) + ", "
				+ ColorUtils.toJavaScriptColor(col2) + ", '"
				+ refId + "', 3000);  "
				+ "i++;  "
				+ "el = document.getElementById(id + '+' + i); "
				+ "} "
				+ "})('" + id + "')");
	}

	/**
	 * Append the USFM markers to the string builder
	 * @param markers The list of markers
	 * @param content The string builder
	 */
	private void appendUsfmMarkers(List<Marker> markers,
			StringBuilder content) {
		for (Marker marker : markers) {
			// Example: tag "c", value "3", empty text gives "\c 3\n"; empty value and text parts
			// are left out.
			content.append("\\").append(marker.getTag());
			if (!marker.getValue().isEmpty()) {
				content.append(" ").append(marker.getValue());
			}
			if (!marker.getText().isEmpty()) {
				content.append(" ").append(marker.getText());
			}
			content.append("\n");
		}
	}

	/**
	 * Set up the transition animation on an animated image, as specified by the current section (Chapter)
	 * @param chapter The current section (Chapter)
	 */
	private void setupTransition(Chapter chapter) {
		// animatedIllustration must already exist; loadIllustration creates it before calling
		// this.
		if (chapter.hasAnimation()) {
			this.transitionGenerator = new ChapterPageAnimation(this, chapter.getAnimation(), getTransitionDuration(chapter));
			animatedIllustration.setTransitionGenerator(transitionGenerator);
			animatedIllustration.setTransitionListener(this);
		}
	}

	/**
	 * Get the total number of sections (including coverpage if there is one)
	 * @param book The book to get the section count from
	 * @param sections The list of sections (chapters)
	 * @return The total number of sections
	 */
	private int countSections(Book book, List<Chapter> sections) {
		int sectionCount = sections.size();
		// A cover page occupies one extra page before the first chapter.
		if (book.hasIntroduction()) {
			sectionCount++;
		}
		return sectionCount;
	}

	/**
	 * Determine whether two colors are nearly equal within a tolerance
	 * @param c1 The first color
	 * @param c2 The second color
	 * @param tolerance The amount that it can vary and still be considered as matching
	 * @return True if colors match within a tolerance; false otherwise
	 */
	private boolean colorsClose(int c1, int c2, int tolerance) {
	    // Each RGB channel is compared on its own and inclusively. Example: (240, 245, 250)
	    // matches white at tolerance 20; alpha is ignored.
	    return Math.abs(Color.red(c1) - Color.red(c2)) <= tolerance &&
	           Math.abs(Color.green(c1) - Color.green(c2)) <= tolerance &&
	           Math.abs(Color.blue(c1) - Color.blue(c2)) <= tolerance;
	}

	/**
	 * Initialize the editor with the specified section (Chapter) 
	 */
	private void initEditor() {
		editor = (UsfmEditor) rootView.findViewById(R.id.editor);
		editorHelper = new EditHistory(editor);
		editor.addTextChangedListener(new ChapterTextWatcher(this));
		// The typeface must be loaded before populateEditor applies it.
		typeface = FontManager.INSTANCE.getTypeface(getApp(), getProject(), "body");
		populateEditor();
	}

	/**
	 * Save the text currently in the editor
	 */
	private void saveEditorText() {
		if (!editorHelper.canUndo()) {
			return;
		}
		List<String> lines = StringUtils.split(editor.getText().toString(), '\n');
		Book book = getCurrentBook();
		UsfmTextImporter exporter = new UsfmTextImporter(getConfig().getSfmOptions());
		// A null section means the cover page, whose editor text holds the header, title and
		// introduction markers, so the whole book is imported instead of one chapter.
		if (currentSection != null) {
			exporter.importChapter(lines, book, currentSection);
		} else {
			exporter.importBook(lines, book);
		}
		ScriptureState.INSTANCE.exportBook(book);
	}

	/**
	 * Set up the management of the content
	 */
	private void setupContent() {
		// Only the simple layout gets a web view; the picture layout shows just the illustration,
		// and webView stays null there.
		if (usesSimpleLayout()) {
			LinearLayout l = (LinearLayout) rootView.findViewById(R.id.container);
			l.removeAllViews();
			if (shouldShowIllustrations()) {
				// Add images and webview
				addTopImages(l);
				addMiddleImages(l);
				addBottomImages(l);
			} else {
				// Add just webview and set it to fill the space
				addWebView(l, false);
			}
			configureWebView();
		}
		loadChapter();
	}

	/**
	 * Configure the settings on the web view so that they can handle the various functionality
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {
		webView.setOnScrollChangedCallback(new ChapterScrollListener(this));
		webView.setBackgroundColor(getBackgroundColor());
		// Built-in zoom is off; pinch zoom, when the feature is enabled, goes through
		// scaleDetector instead.
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Required because colors, font size, scrolling and position measurement are all driven by
		// injected JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
		ChapterJavaScriptInterface jsInterface = new ChapterJavaScriptInterface(
				this, getActivity());
		// "JsInterface" is the object name the injected scripts call back into.
		attachJavascriptInterface(webView, jsInterface, "JsInterface", "_gbjsfix:");
		gestureDetector = new GestureDetector(getActivity(), this);
		gestureDetector.setOnDoubleTapListener(new ChapterGestureListener(this));
		if (isPinchZoomEnabled()) {
			scaleDetector = new ScaleGestureDetector(getActivity(), new ChapterScaleListener(this));
		}
		webView.setOnTouchListener(new ChapterTouchListener(this));
		webView.setOnReadyToScrollListener(this);
	}

	/**
	 * Get the background color as specified by the library settings
	 * @return The background color
	 */
	private int getBackgroundColor() {
		String colorStr = getConfig().getBackgroundColor();
		return DisplayUtils.parseColor(colorStr, Color.WHITE);
	}

	/**
	 * Load the chapter (section) into the webview
	 */
	private void loadChapter() {
		String bodyHtml = "";
		Book thisBook = getCurrentBook();
		if (thisBook != null) {
			currentSection = getCurrentSection();
			loadIllustration();
			if (usesSimpleLayout()) {
				placeIllustrations();
				htmlRenderer = ScriptureState.INSTANCE.createSplashScreen();
				// With a cover page and no section, this is the cover; the introduction is
				// recorded as the current chapter.
				if (thisBook.hasIntroduction() && currentSection == null) {
					getReaderHelper().setCurrentChapter(thisBook, thisBook.getIntroduction());
					bodyHtml = htmlRenderer.getCoverPageHtml(thisBook);
				} else if (currentSection != null) {
					if (currentSection == getProject().getEditChapter()) {
						onEditChapterLoaded();
					}
					getReaderHelper().setCurrentChapter(thisBook, currentSection);
					bodyHtml = htmlRenderer.getChapterHtml(thisBook, currentSection);
				}
				// Records the size the page was rendered with, so setFontSize and refreshFontSize
				// only act on later changes.
				fontSize = getConfig().getFontSize();
				if (webView != null) {
					webView.loadDataWithBaseURL(HtmlBuilder.getBaseUrl(), bodyHtml, "text/html", "UTF-8", null);
				}
			} else {
				// In the picture layout nothing is rendered here; only the current chapter is
				// recorded, with the introduction used for the cover.
				Chapter chapter = currentSection != null ? currentSection : thisBook.getIntroduction();
				getReaderHelper().setCurrentChapter(thisBook, chapter);
			}
		}
	}

	/**
	 * Get the transition duration for the specified chapter
	 * @param chapter The chapter to get the duration for
	 * @return The duration, or 5000 if none is known
	 */
	private int getTransitionDuration(Chapter chapter) {
		// The result is a duration used for the page animation, 5000 when no timing is known.
		int duration = 5000;
		if (Book.isWholeBookAudio(getCurrentBook())) {
			AudioSegment audioSegment = getCurrentBook().getAudioSegment(chapter);
			if (audioSegment != null) {
				getReaderHelper().setCurrentAudioChapter(getCurrentBook(), chapter);
				VerseList verseList = audioSegment.getVerses();
				if (verseList != null) {
					// Book-wide audio uses the timing list's duration for this chapter number;
					// non-positive values keep the default.
					int count = verseList.getChapterDuration(chapter.getNumber());
					if (count > 0) {
						duration = count;
					}
				}
			}
		} else {
			AudioSegment audioSegment = chapter.getAudioSegment();
			if (audioSegment != null) {
				if (!audioSegment.hasAudioFile()) {
					// Without an audio file the segment's own duration is used as is, even zero.
					duration = audioSegment.getDuration();
				} else {
					int count = audioSegment.getAudioFile().getDuration();
					if (count > 0) {
						duration = count;
					}
				}
			}
		}
		return duration;
	}

	/**
	 * Create an animated imageview with the specified image
	 * @param d The image
	 * @return The new animated ZoomTapImageView
	 */
	private ZoomTapImageView createAnimatedImage(Drawable d) {
		ZoomTapImageView image = new ZoomTapImageView(getActivity());
		layoutIllustration(image, d);
		image.setOnScreenTapListener(screenTapListener);
		// Animation is started before the drawable is assigned.
		image.resume();
		image.setImageDrawable(d);
		image.requestLayout();
		return image;
	}

	/**
	 * Add the top images to the layout of the fragment
	 * @param l The linear layout
	 */
	private void addTopImages(LinearLayout l) {
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		topLeftImage = createImageView(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
		ll.addView(topLeftImage);
		topImage = createImageView(0, LayoutParams.MATCH_PARENT, 1);
		ll.addView(topImage);
		topRightImage = createImageView(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
		ll.addView(topRightImage);
		l.addView(ll);
	}

	/**
	 * Determine whether the simple layout should be used instead of a more powerful layout
	 * @return True if the simple layout should be used; false otherwise
	 */
	private boolean usesSimpleLayout() {
		// Split view always uses the simple layout, whatever the book's layout setting.
		return isSplitView() ||
				!Book.usesPictureLayout(getCurrentBook());
	}

	/**
	 * Place illustrations in the desired layout locations
	 */
	private void placeIllustrations() {
		if (shouldShowIllustrations()) {
			loadImage(topImage,
					getIllustrationName(ImageLocation.TOP), 1);
			loadImage(topLeftImage,
					getIllustrationName(ImageLocation.TOP_LEFT), 3);
			loadImage(topRightImage,
					getIllustrationName(ImageLocation.TOP_RIGHT), 3);
			loadImage(leftImage,
					getIllustrationName(ImageLocation.LEFT), 2);
			loadImage(rightImage,
					getIllustrationName(ImageLocation.RIGHT), 2);
			loadImage(bottomImage,
					getIllustrationName(ImageLocation.BOTTOM), 1);
			loadImage(bottomLeftImage,
					getIllustrationName(ImageLocation.BOTTOM_LEFT), 3);
			loadImage(bottomRightImage,
					getIllustrationName(ImageLocation.BOTTOM_RIGHT), 3);
		}
	}

	/**
	 * Determine whether illustrations should be shown
	 * @return True if illustrations should be visible; false otherwise
	 */
	private boolean shouldShowIllustrations() {
		// Borders show only when enabled in the settings and the library has border images for
		// this book and section, using the introduction for the cover page.
		boolean show = false;
		if (getConfig().isBorderEnabled()) {
			Chapter section = currentSection != null ? currentSection :
				getCurrentSection();
			if (section == null && getCurrentBook() != null) {
				section = getCurrentBook().getIntroduction();
			}
			show = getProject().hasBorderImages(getCurrentBook(), section);
		}
		return show;
	}

	/**
	 * Load the illustration for the current section and, for the picture
	 * layout, set the background to black
	 */
	private void loadIllustration() {
		if (currentSection != null && currentSection.hasIllustration()) {
			String imageFileName = "illustrations/" + currentSection.getIllustrationFilename();
			LinearLayout l = (LinearLayout) rootView.findViewById(R.id.container);
			try {
				Drawable d = getCommonSettings().loadDrawable(imageFileName);
				if (d != null) {
					float density = getResources().getDisplayMetrics().density;
					// Inside this block currentSection is never null, so the section itself is
					// used.
					Chapter chapter = currentSection != null ? currentSection :
						getCurrentSection();
					if (chapter.hasAnimation()) {
						// The animation is given the image size in screen pixels so its movement
						// matches the displayed image.
						chapter.getAnimation().setImageWidth((int)(d.getIntrinsicWidth() * density));
						chapter.getAnimation().setImageHeight((int)(d.getIntrinsicHeight() * density));
					}
					// An animation of type NONE still gets its image size above, but the image is
					// shown still and tappable.
					boolean shouldAnimate = currentSection.hasAnimation() && 
							currentSection.getAnimation().getAnimationType() !=
							AnimationType.NONE;
					if (shouldAnimate) {
						animatedIllustration = createAnimatedImage(d);
						// Index 0 puts the illustration above the web view in the container.
						l.addView(animatedIllustration, 0);
						setupTransition(chapter);
					} else {
						illustrationView = createTappableImage(d);
						l.addView(illustrationView, 0);
					}
				}
				// The picture layout gets a black background even when no drawable was loaded.
				if (!usesSimpleLayout()) {
					rootView.setBackgroundColor(Color.BLACK);
					l.setBackgroundColor(Color.BLACK);
				}
			}
			catch (IOException e) {}
			catch (OutOfMemoryError e) {
				Log.e("Images", "Out of memory error loading image '" + currentSection.getIllustrationFilename() + "'");
			}
		}
	}
	
	/**
	 * Determine whether illustration view is not null
	 * @return True if it is not null; false otherwise
	 */
	private boolean hasIllustrationView() {
		return getIllustrationView() != null;
	}

	/**
	 * Get an illustration view
	 * @return The still or animated image view that contains the illustration
	 */
	private ImageView getIllustrationView() {
		// The animated view takes precedence when both exist.
		return animatedIllustration != null ? animatedIllustration : illustrationView;
	}

	/**
	 * Populate the editor with the contents of the chapter
	 */
	private void populateEditor() {
		StringBuilder content = new StringBuilder();
		Book book = getCurrentBook();
		FontManager.INSTANCE.applyFont(library, editor, "body", typeface);
		if (book != null) {
			currentSection = getCurrentSection();
			// Cover page: header, title and introduction markers. Without a cover page, header and
			// title go with the first chapter instead.
			if (book.hasIntroduction() && currentSection == null) {
				appendUsfmMarkers(book.getHeaderMarkers(), content);
				appendUsfmMarkers(book.getTitleMarkers(), content);
				appendUsfmMarkers(book.getIntroduction().getMarkers(), content);
			} else if (currentSection != null) {
				if (!book.hasIntroduction() && currentSection == book.getFirstChapter()) {
					appendUsfmMarkers(book.getHeaderMarkers(), content);
					appendUsfmMarkers(book.getTitleMarkers(), content);
				}
				appendUsfmMarkers(currentSection.getMarkers(), content);
			}
			fontSize = getConfig().getFontSize();
			editor.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, fontSize);
			editor.setText(content.toString());
			editor.highlightText();
			// Clears the history so undo cannot go back past the freshly loaded text.
			editorHelper.clear();
		}
	}

	/**
	 * Fetch the section heading positions
	 */
	private void fetchSectionHeadingPositions() {
		sectionHeadingPositions = new ElementPositions();
		// Headings must have consecutive IDs s1, s2, …; the loop stops at the first missing
		// number. Positions come back through JsInterface asynchronously.
		runJavaScript("(function getSectionHeadingPositions() { "
				+ "var i = 1; "
				+ "var el = document.getElementById('s' + i); "
				+ "var yTop = 0; "
				+ "var yBottom = 0; "
				+ "while (el) {  "
				+ "var rect = el.getBoundingClientRect();  "
				+ "if (rect) {    "
				+   "yTop    = rect.top + window.pageYOffset;    "
				+   "yBottom = rect.bottom + window.pageYOffset;    "
				+   "JsInterface.addSectionHeadingPosition('s' + i, yTop, yBottom);   "
				+ "}  "
				+ "i++;  "
				+ "el = document.getElementById('s' + i); "
				+ "} "
				+ "})()");
		// Cleared as soon as the request is queued, not when the results arrive.
		sectionPositionsStale = false;
	}

	/**
	 * Fetch the beginning and ending positions of all verses
	 */
	final void fetchVersePositions() {
		if (webView != null) {
			// A new empty list is installed first so the JavaScript callbacks always add to the
			// current list.
			versePositions = new ElementPositions();
			if (webView.getContentHeight() > 0) {
				scale = webView.getScale();
				// Stays true until the script calls finishedUpdatingVersePositions;
				// getVerseIdAtScroll refuses lookups until then.
				versePositionsUpdating = true;
				runJavaScript("(function getVersePositions() { "
						+ "var nodes = document.getElementsByTagName('div'); "
						+ "var yTop = 0; "
						+ "var yBottom = 0; "
						+ "var i; "
						+ "for (i = 0; i < nodes.length; i++) {   "
						+ "var id = nodes[i].id;   "
						+ "if (id != '') {     "
						+ "var rect = nodes[i].getBoundingClientRect();     "
						+ "if (rect) {      "
						+ "yTop    = rect.top + window.pageYOffset;       "
						+ "yBottom = rect.bottom + window.pageYOffset;       "
						+ "JsInterface.addVersePosition(id, yTop, yBottom);     "
						+ "}  "
						+ "}"
						+ "}"
						+ "JsInterface.finishedUpdatingVersePositions(); "
						+ "})()");
			}
			versePositionsStale = false;
		}
	}

	/**
	 * Get the current book 
	 * @return The book that is being viewed
	 */
	protected final Book getCurrentBook() {
		Book book = null;
		if (hasLibrary()) {
			BookCollection collection = getBookCollection();
			if (collection != null) {
				book = collection.getBook(getBookId());
				// Books are loaded lazily on first access.
				if (book != null && !book.isLoaded()) {
					// Load book into memory if it has not been loaded before
					ScriptureState.INSTANCE.loadBook(book);
				}
			}
		}
		return book;
	}

	/**
	 * Get the book collection for the book collection ID specified when this book was created
	 * @return The book collection
	 */
	private BookCollection getBookCollection() {
		// Get the book collection specified when this chapter fragment was created
		BookCollection collection = getProject().getBookCollection(bookCollectionId);
		if (collection == null) {
			// If it was not specified, get the current book collection
			collection = getProject().getBookCollection();
		}
		return collection;
	}

	/**
	 * Get the section (Chapter) that is currently being viewed
	 * @return The section (Chapter)
	 */
	private Chapter getCurrentSection() {
		Book book = getCurrentBook();
		if (book != null) {
			List<Chapter> sections = null;
			if (getConfig().hasFeature("hide-empty-chapters")) {
				sections = book.getNonEmptyChapters();				
			} else {
				sections = book.getChapters();				
			}
			if (sections != null) {
				int pageIndex = getPageIndex();
				if (getConfig().isRightToLeft()) {
					// Example: 10 chapters plus a cover make 11 pages. Reversed page 0 becomes 10,
					// minus 1 for the cover gives the last chapter (9). Page 10 becomes -1, so the
					// result is null, meaning the cover.
					pageIndex = countSections(book,
							sections) - pageIndex - 1;
				}
				if (book.hasIntroduction()) {
					pageIndex--;
				}
				// Out-of-range indexes give null, which callers treat as the cover or introduction
				// page.
				if (pageIndex >= 0 && pageIndex < sections.size()) {
					return sections.get(pageIndex);
				}
			}
		}
		return null;
	}

	/**
	 * Get the current book range that is being displayed
	 * @return The range
	 */
	final ReferenceList getCurrentRange() {
		// For the cover page the range comes from the library's current book, not from bookId.
		return currentSection == null ?
				getProject().getCurrentBook().getIntroduction().getRange() :
				currentSection.getRange();
	}

	/**
	 * Set the tint on the illustration based on the theme selected
	 * @param drawable The image to tint
	 */
	private Drawable tintIllustration(Drawable drawable) {
		String scheme = getConfig().getColorTheme();
		// The drawable must be a BitmapDrawable, otherwise the cast throws. The copy is mutable so
		// replaceColor can write to it, and the cached original is left alone.
		Bitmap resultBitmap = ((BitmapDrawable) drawable).getBitmap().copy(
				Bitmap.Config.ARGB_8888, true);
		if (scheme.equals("Sepia")) {
			replaceColor(resultBitmap, Color.WHITE, getBackgroundColor(), 20);
			replaceColor(resultBitmap, Color.BLACK, DisplayUtils.parseColor(
					getConfig().getColors().getColor("TextColor",
					scheme), Color.BLACK), 20);
		}
		else if (scheme.equals("Dark")) {
			// White is first moved to a placeholder gray. Otherwise the black pass, with tolerance
			// 20, would also catch a near-black background and turn it into the text color. The
			// final exact pass moves the placeholder to the background.
			int grayText = Color.rgb(197, 198, 199);
			replaceColor(resultBitmap, Color.WHITE, grayText, 20);
			replaceColor(resultBitmap, Color.BLACK,
					DisplayUtils.parseColor(getConfig().getColors().getColor("TextColor",
							scheme), Color.WHITE), 20);
			replaceColor(resultBitmap, grayText, getBackgroundColor(), 0);
		}
		else { 
			replaceColor(resultBitmap, Color.WHITE, getBackgroundColor(), 20);
		}
		return new BitmapDrawable(getResources(),
				resultBitmap);
	}

	/**
	 * Save the current position (verse ID) in the view so it can be restored later
	 * @param state The bundle in which to save it
	 */
	private void savePosition(Bundle state) {
		// Nothing is saved at the very top, so a restore starts from the beginning.
		if (scrollPosition > 0) {
			String verseId = getVerseIdAtScroll(true);
			if (StringUtils.isNotEmpty(verseId)) {
				state.putString("current-position-id", verseId);
				Log.d("ChapterFragment", "Save position: " + verseId);
			}
		}
	}

	/**
	 * Add the bottom images and wrap them with a linear layout.
	 * @param l The layout
	 */
	private void addBottomImages(LinearLayout l) {
		LinearLayout ll2 = new LinearLayout(getActivity());
		ll2.setOrientation(LinearLayout.HORIZONTAL);
		ll2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		bottomLeftImage = createImageView(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
		ll2.addView(bottomLeftImage);
		bottomImage = createImageView(0, LayoutParams.MATCH_PARENT, 1);
		ll2.addView(bottomImage);
		bottomRightImage = createImageView(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
		ll2.addView(bottomRightImage);
		l.addView(ll2);
	}

	/**
	 * Run JavaScript on the Web view
	 * @param js The JavaScript code
	 */
	private void runJavaScript(String js) {
		if (webView != null) {
			// The script runs asynchronously and its result is discarded; calls are silently
			// dropped when there is no web view, as in the picture layout.
			webView.loadUrl("javascript:" + js);
		}
	}
}
