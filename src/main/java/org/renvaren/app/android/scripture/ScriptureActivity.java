/*
 * Hosts the scripture reader in one fragment container that swaps between a viewer, a contents
 * list and a search screen, and keeps the action bar, menu, background and audio controls in step
 * with whichever is shown. Fragments and popups call back into the listener methods here, and
 * those calls change the current book, chapter and verse on the session before a new fragment goes
 * in. If the session is not ready in onCreate, a progress dialog and StartupTask run first, and
 * openNextScreen later builds the content. The shared viewMode field says which screen is in
 * front, and NONE means it must be worked out from the fragment in the container. The reading
 * position, font size and colour theme are saved to preferences on each navigation and on pause.
 */
package org.renvaren.app.android.scripture;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.components.EditHistory;
import org.renvaren.app.android.common.components.Invalidatable;
import org.renvaren.app.android.common.components.OnReadyListener;
import org.renvaren.app.android.common.components.OnScreenTapListener;
import org.renvaren.app.android.common.fragment.ImageViewerFragment;
import org.renvaren.app.android.common.listeners.SettingsChangeListener;
import org.renvaren.app.android.common.util.DisplayUtils;
import org.renvaren.app.android.scripture.audio.AudioController;
import org.renvaren.app.android.scripture.audio.PlaybackListener;
import org.renvaren.app.android.scripture.audio.PlaybackState;
import org.renvaren.app.android.scripture.components.ProgressDialog2;
import org.renvaren.app.android.scripture.fragment.BaseScriptureFragment;
import org.renvaren.app.android.scripture.fragment.ContentReadyListener;
import org.renvaren.app.android.scripture.fragment.ContentsFragment;
import org.renvaren.app.android.scripture.fragment.ContentsMenuListener;
import org.renvaren.app.android.scripture.fragment.HighlightListener;
import org.renvaren.app.android.scripture.fragment.HtmlFragment;
import org.renvaren.app.android.scripture.fragment.OnFragmentDestroyedListener;
import org.renvaren.app.android.scripture.fragment.OnNeedToReloadLibraryListener;
import org.renvaren.app.android.scripture.fragment.PopupLinkListener;
import org.renvaren.app.android.scripture.fragment.SearchFragment;
import org.renvaren.app.android.scripture.fragment.SearchListener;
import org.renvaren.app.android.scripture.fragment.VerseListener;
import org.renvaren.app.android.scripture.fragment.ViewerFragment;
import org.renvaren.app.android.scripture.popup.PopupListener;
import org.renvaren.app.android.scripture.popup.ReferencePopup;
import org.renvaren.app.android.scripture.settings.SettingsActivity;
import org.renvaren.app.lib.common.search.SearchSession;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.config.AppConfig;
import org.renvaren.app.lib.scripture.contents.ContentsItem;
import org.renvaren.app.lib.scripture.display.DisplayMode;
import org.renvaren.app.lib.scripture.display.PopupHtmlBuilder;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.SearchResult;
import org.renvaren.app.lib.scripture.model.CrossReference;
import org.renvaren.app.lib.scripture.model.Footnote;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.model.Reference;
import org.renvaren.app.lib.scripture.model.ReferenceList;
import org.renvaren.app.lib.scripture.model.Topic;

public abstract class ScriptureActivity extends ScriptureBaseActivity
		implements ViewPager.OnPageChangeListener, OnReadyListener, OnScreenTapListener,
		Invalidatable, SettingsChangeListener,
		PlaybackListener, PopupListener, ContentReadyListener,
		HighlightListener,
		VerseListener, ContentsMenuListener, PopupLinkListener,
		SearchListener, OnFragmentDestroyedListener, OnNeedToReloadLibraryListener  {
	/**
	 * Set in onCreate when the session is not ready, and cleared by openNextScreen; while true,
	 * onPrepareOptionsMenu leaves the menu as it was inflated.
	 */
	private boolean needsInit = false;
	/**
	 * Raised during onChapterSelected and openPassage so that onPageSelected ignores page changes
	 * caused by that navigation instead of moving the selection and saving state a second time.
	 */
	private boolean suppressUpdates = false;
	/**
	 * Ensures setContentView(mainView) runs once: onCreate sets it when it shows the empty layout
	 * under the progress dialog, otherwise setupViews sets it after placing the first fragment.
	 */
	private boolean contentViewSet = false;
	/**
	 * Root layout inflated in onCreate; it takes the background colour, anchors the reference
	 * popup and receives the system UI visibility listener.
	 */
	private View mainView;
	/**
	 * Custom action bar views, each inflated once; enterEditMode and exitEditMode swap which one
	 * the action bar shows.
	 */
	private View mainBarView;
	private View editorBarView;
	/**
	 * Null until setupMainActionBar inflates the main bar, which is why updateActionBar checks
	 * hasSpinners before touching them.
	 */
	private Button bookButton;
	private Button chapterButton;
	private ImageButton homeButton;
	private TextView editorTitle;
	private Button doneButton;
	/**
	 * Shown while startup runs, and dismissed on pause and when contents or viewer content reports
	 * it is ready.
	 */
	private ProgressDialog2 loadingDialog;
	/**
	 * NONE means unknown; updateActionBar and updateBackground then work it out from the fragment
	 * in the container. Navigation methods set it before calling updateActionBar.
	 */
	NavMode viewMode = NavMode.NONE;
	/**
	 * Created lazily by getReferencePopup; tryCloseOverlay and dismissPopups check it for null so
	 * that back handling does not create it.
	 */
	private ReferencePopup referencePopup = null;
	/**
	 * Non-null exactly while a receiver is registered, so register and unregister can each be
	 * called more than once without double registration.
	 */
	private BroadcastReceiver downloadReceiver = null;

	@Override
	protected void onDestroy() {
	    // Usually a no-op here, since onPause and onStop already cleared the field.
	    unregisterDownloadReceiver();
	    super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
        // Requests a 32-bit RGBA surface for the window once it is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Unregistering here means download-complete broadcasts are not received while the
		// activity is paused; onResume registers again.
		unregisterDownloadReceiver();
		dismissProgress();
		// Persists the current book, chapter, font size and theme so restoreLastPosition can
		// reopen them.
		saveState(); // Always save state on pause
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// onStart and onResume both run on the way to the foreground; the null check keeps the
		// second one from registering another receiver.
		if (downloadReceiver == null) {
			registerDownloadReceiver();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (downloadReceiver == null) {
			registerDownloadReceiver();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterDownloadReceiver();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// saved state is only restored once the session is ready
		super.onCreate(isReady() ? savedInstanceState : null);

		if (isReady() && savedInstanceState == null) {
		}
		// The session is not usable yet: the progress dialog covers startup, and openNextScreen
		// later clears needsInit and runs initContent.
		if (!isReady()) {
			needsInit = true;
			showProgress();
			StartupTask task = new StartupTask(this);
			task.execute();
		}
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());

		if (isToolbarEnabled()) {
			mainView = inflater.inflate(R.layout.activity_main_with_toolbar, null);
		} else {
			mainView = inflater.inflate(R.layout.activity_main, null);
		}
		LinearLayout fragmentContainer = (LinearLayout) mainView.findViewById(R.id.fragment_container);

		// Gives the container a fixed id; every add, replace and findFragmentById for the viewer,
		// contents and search fragments uses this same value.
		fragmentContainer.setId(10101010);

		// Ready: build content now and let setupViews set the content view. Not ready: show the
		// empty layout at once so the progress dialog has a window behind it.
		if (!needsInit) {
			contentViewSet = false;
			initContent(savedInstanceState);
		}else {
			setContentView(mainView);
			contentViewSet = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Before startup completes, no session or settings are read and the menu stays as
		// inflated.
		if (!needsInit && isReady()) {

			Typeface menuTypeface = FontManager.INSTANCE.getTypeface(this, getSession(),
					"ui.menu");

			final boolean editMode = getSession().isEditing();
			MenuItem item;

			item = menu.findItem(R.id.menu_edit);
			setMenuItemTitle(item, "Menu_Edit", menuTypeface);
			// Editing needs both the editor feature and a writable session; in edit mode the Edit
			// item itself is hidden.
			boolean editorEnabled  = getSettings().hasFeature("editor") && !getSession().isReadOnly();
			item.setVisible(editorEnabled && !editMode);

			item = menu.findItem(R.id.menu_undo);
			MenuItem redo = menu.findItem(R.id.menu_redo);
			// Example: in edit mode with a history that can undo but not redo, both undo and redo
			// are visible; with neither possible, both are hidden.
			if (editorEnabled && editMode) {
				EditHistory hist = getEditorUndo();
				item.setVisible(hist != null ? hist.canUndo() : false);
				redo.setVisible(hist != null ? (hist.canRedo() || hist.canUndo()) : false);
			} else {
				item.setVisible(false);
				redo.setVisible(false);
			}

			item = menu.findItem(R.id.menu_add);
			setMenuItemTitle(item, "Editor_Insert", menuTypeface);
			item.setVisible(editMode);
			item = menu.findItem(R.id.menu_add_paragraph);
			setMenuItemTitle(item, "Editor_Insert_Paragraph", menuTypeface);
			item = menu.findItem(R.id.menu_add_poetry);
			setMenuItemTitle(item, "Editor_Insert_Poetry", menuTypeface);
			item = menu.findItem(R.id.menu_add_subheading);
			setMenuItemTitle(item, "Editor_Insert_SubHeading", menuTypeface);
			item = menu.findItem(R.id.menu_add_footnote);
			setMenuItemTitle(item, "Editor_Insert_Footnote", menuTypeface);
			item = menu.findItem(R.id.menu_add_other);
			setMenuItemTitle(item, "Editor_Insert_Other", menuTypeface);

			// Show and hide audio are mutually exclusive through the playing flag, and both are
			// hidden when there is no audio, while editing, or on the contents screen.
			boolean audio = hasAudio(getCurrentBook(), getSession().getCurrentChapter());
			boolean playing = getAudioPlayer().isEnabled();
			boolean contents = viewMode == NavMode.CONTENTS;

			MenuItem audioItem = menu.findItem(R.id.menu_show_audio);
			MenuItem hide = menu.findItem(R.id.menu_hide_audio);
			audioItem.setVisible(audio && !editMode && !contents
					&& !playing);
			hide.setVisible(audio && !editMode && !contents
					&& playing);
			item = menu.findItem(R.id.menu_search);
			setMenuItemTitle(item, "Menu_Search", menuTypeface);
			item.setVisible(getSettings().hasFeature("search") && !editMode);
			item = menu.findItem(R.id.menu_font);
			setMenuItemTitle(item, "Menu_Text_Size", menuTypeface);

			item = menu.findItem(R.id.menu_settings);
			setMenuItemTitle(item, "Menu_Settings", menuTypeface);
			// Settings stays hidden whatever the configuration; openSettings is still wired to the
			// item.
			item.setVisible(false);

			item = menu.findItem(R.id.menu_access_code);
			setMenuItemTitle(item, "Menu_Access_Code", menuTypeface);
			item.setVisible(isAccessCodeEnabled());

			item = menu.findItem(R.id.menu_about);
			setMenuItemTitle(item, "Menu_About", menuTypeface);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = true;
		// The action bar up arrow behaves like the back key, so popups and edit mode close before
		// any fragment is popped.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.menu_settings) {
			openSettings();
		} else if (item.getItemId() == R.id.menu_about) {
			showAbout();
		} else if (item.getItemId() == R.id.menu_access_code) {
			showAccessCodeDialog();
		} else if (item.getItemId() == R.id.menu_edit) {
			enterEditMode();
		} else if (item.getItemId() == R.id.menu_add_paragraph) {
			// The insert items pass a marker prefix to the viewer; the second argument is true for
			// paragraph, poetry and subheading and false for footnote and the bare marker.
			forwardToViewer("\\p ", true);
		} else if (item.getItemId() == R.id.menu_add_poetry) {
			forwardToViewer("\\q1 ", true);
		} else if (item.getItemId() == R.id.menu_add_subheading) {
			forwardToViewer("\\s ", true);
		} else if (item.getItemId() == R.id.menu_add_footnote) {
			forwardToViewer("\\f +  \\f*", false);
		} else if (item.getItemId() == R.id.menu_add_other) {
			forwardToViewer("\\", false);
		} else if (item.getItemId() == R.id.menu_undo) {
			getEditorUndo().undo();
		} else if (item.getItemId() == R.id.menu_redo) {
			getEditorUndo().redo();
		} else if (item.getItemId() == R.id.menu_search) {
			openSearch();
		} else if (item.getItemId() == R.id.menu_show_audio) {
			showAudio();
		} else if (item.getItemId() == R.id.menu_hide_audio) {
			stopAudio();
		} else if (item.getItemId() == R.id.menu_font) {
			getReferencePopup().showFontSizeSelector();
		} else {
			// Items not handled here go to the superclass, whose result is returned.
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	@Override
	protected void restoreState() 
	{
		// Passing null makes setupViews reinitialise state and place a fresh fragment, as for a
		// new launch.
		setupViews(null);
	}
	
	@Override
	protected void openNextScreen()
	{
		// Called once startup is done: clears the pending flag so the menu is built, then builds
		// content with no saved state.
		needsInit = false;
		initContent(null);
	}

	@Override
	public void onPageSelected(int position)
	{
		// Skipped while a programmatic navigation is in progress; otherwise the new page becomes
		// the selection, any viewer audio state is dropped and playback is shown as paused.
		if (!suppressUpdates) {
			if (getAudioPlayer().isEnabled()) {
				releaseViewerAudio();
			}
			ScriptureState.INSTANCE.moveSelection(position);
			this.updateActionBar();
			onPlaybackStateChanged(PlaybackState.PAUSED);
			saveState();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{ }

	@Override
	public void onBookChanged(Book book) {
		// refresh the book and chapter selectors
		if (book != null) {
			updateBookSpinner(book);
			updateChapterSpinner(book);
		}
	}
	
	@Override
	public void onReferenceSelected(Reference ref)
	{
		// References to books not in the collection are ignored; otherwise the book is loaded
		// before the passage opens.
		Book book = getSession().getBookCollection().getBook(ref.getBookId());
		if (book != null) {
			ScriptureState.INSTANCE.ensureLoaded(book);
			openReference(book, ref, false);
		}
	}

	@Override
	public void onOpenReference(Reference ref, int mode)
	{
		Book book = getSession().getBookCollection().getBook(ref.getBookId()); 
		if (book != null) {
			ScriptureState.INSTANCE.ensureLoaded(book);
			// Mode 0 reads the "scripture-refs-display" feature and any other mode the popup
			// variant; only the value "viewer" opens the passage, anything else shows the
			// reference HTML in a popup. References to missing chapters do nothing.
			if (book.hasChapter(ref.getChapter())) {
				String refMode = mode == 0 ? "scripture-refs-display" 
										   : "scripture-refs-display-from-popup";
				if ("viewer".equals(getSettings().getFeatures().getValue(refMode))) { 
					openReference(book, ref, false);
				} else {
					PopupHtmlBuilder splash = ScriptureState.INSTANCE.createSplashScreen();
					ReferenceList refs = new ReferenceList();
					// The builder fills refs with the links found in the HTML, and the popup
					// receives that list to resolve later taps.
					String html = splash.buildReferenceHtml(ref, refs);
					getReferencePopup().show(html, refs);
				}
			}
		}
	}
	
	@Override
	public void onFragmentDestroyed(BaseScriptureFragment fragment)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onShowCrossReference(int documentId, ReferenceList refs)
	{
		// Looks up the cross reference by its document id in the list of the page that was tapped.
		PopupHtmlBuilder splash = ScriptureState.INSTANCE.createSplashScreen();
		CrossReference crossRef = refs.getCrossReference(documentId);
		// The verse texts are shown only for loaded books.
		for (Reference reference : crossRef.getReferences()) {
			Book book = getSession().getBookCollection().getBook(reference.getBookId());
			if (book != null) {
				ScriptureState.INSTANCE.ensureLoaded(book);
			}
		}
		// A fresh list collects the links in the popup HTML, separate from the list that came in.
		ReferenceList refs2 = new ReferenceList();
		String html = splash.buildCrossReferenceHtml(crossRef, refs2);
		getReferencePopup().show(html, refs2);
	}
	
	@Override
	public void onTextSizeChanged()
	{
		// The size is read but the viewer refresh does not take it as an argument; the viewer
		// reloads with the current settings.
		int size = getSettings().getFontSize();
		refreshViewerChapter(size);
	}

	@Override
	public void onReady()
	{
		onTextSizeChanged();
	}

	@Override
	public void onVerseSelected(String guid)
	{
		getSession().setCurrentVerseId(guid);
	}

	@Override
	public void onBookSelected(int bookIndex)
	{
		// bookIndex is a position in the book collection list. Opens the first chapter, else the
		// introduction as chapter 0, else reports that the book has no content.
		Book newBook = getSession().getBookCollection().getBooks().get(bookIndex);
		ScriptureState.INSTANCE.ensureLoaded(newBook);
		Chapter chapter = newBook.getFirstChapter();
		if (chapter != null) {
			openPassage(newBook, chapter.getNumber(), "", false);
		} else if (newBook.hasIntroduction()) {
			openPassage(newBook, 0, "", false);
		} else {
			showMessage(getApp().getString(
					R.string.app_name),
					"No content found in book '" + newBook.getId()
							+ "'");
		}
	}
	
	@Override
	public void onShowIllustration(int image, ReferenceList refs)
	{
		// Resolves the image number to a path through the tapped page's reference list and shows
		// it in a dialog viewer.
		String url = refs.getImagePath(image);
		openImageViewer(url);
	}

	@Override
    public void onPassageChanged(String scrRef, String collectionId) {
        // Only in two-pane layout with a non-empty reference does the viewer update its passage
        // details in place.
        if (getSession().getConfig().getLayoutMode() == DisplayMode.TWO_PANE) {
            if (StringUtils.isNotEmpty(scrRef)) {
                // update passage details without reload
                ViewerFragment viewer = getViewerFragment();
                if (viewer != null) {
                    viewer.updatePassage(scrRef, collectionId);
                }
            }
        }
    }

	@Override
	public void onSettingsChanged()
	{
		// Each fragment that is present re-reads settings, then the action bar and background are
		// rebuilt for the new colours and fonts.
		ViewerFragment frag = getViewerFragment();
		if (frag != null) {
			frag.onSettingsChanged();
		}
		SearchFragment search = getSearchFragment();
		if (search != null) {
			search.onSettingsChanged();
		}
		ContentsFragment contents = getContentsFragment();
		if (contents != null) {
			contents.onSettingsChanged();
		}
		configureActionBar();
		updateActionBar();
		updateBackground();
	}

	@Override
	public void onOptionsChanged()
	{
		invalidateMenu();
	}
	
	@Override
	public void onChapterSelected(int chapter)
	{
		// Suppression keeps onPageSelected from reacting while the viewer switches chapters.
		suppressUpdates = true;
		Book book = getSession().getCurrentBook();
		Chapter newChapter = book.getChapter(chapter);
		// Audio is stopped and reset only when the chapter really changes; reselecting the same
		// chapter keeps playback.
		if (newChapter != getSession().getCurrentChapter()) {
			stopViewerAudio();
		}
		getSession().setCurrentChapter(newChapter);
		ViewerFragment viewer = getViewerFragment();
		String oldCode = viewer.getBookId();
		String newCode = getSession().getCurrentBook().getId();
		// Same book: the viewer moves to the chapter in place. Different book: a new viewer
		// replaces the container and is added to the back stack as "ToChapter".
		if (oldCode.equals(newCode)) {
			viewer.updateChapter();
		} else {
			viewer = null;
		}
		if (viewer == null) {
			viewer = ViewerFragment.newInstance(getCurrentBook().getId());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(10101010, viewer, "Viewer");
			ft.addToBackStack("ToChapter");
			ft.commit();
			viewer.updateChapter();
		}

		updateActionBar();
		saveState();
		
		// keep the audio controls shown while audio is active
    	PlaybackState playbackState = getAudioPlayer().getState();
		// Any playback state other than OFF keeps the audio controls shown after the chapter
		// change.
		if (playbackState != PlaybackState.OFF) {
			showAudio();
		}
		suppressUpdates = false;
	}

	@Override
	public void onDoubleTap()
	{
	}

	@Override
	public void onSingleTap()
	{
		// Toggles the bars on each tap, using the action bar visibility as the current state, then
		// refreshes the pages around the current one.
		if (getSupportActionBar().isShowing()) {
			hideBars();
		} else {
			showMainBar();
		}
		
		refreshViewerContent();
	}

	@Override
	public void onShowGlossary(int topic)
	{
		// Unknown topic numbers are ignored; otherwise the topic HTML opens in the reference
		// popup.
		Topic topicObj = getSession().getTopicList()
				.getTopic(topic);
		if (topicObj != null) {
			PopupHtmlBuilder splash = ScriptureState.INSTANCE.createSplashScreen();
			ReferenceList refs = new ReferenceList();
			String html = splash.buildTopicHtml(topicObj, refs);
			getReferencePopup().show(html, refs);
		}
	}

	public void onRequestBars()
	{
		// With immersive whole-book audio the viewer animates its audio bar instead of showing the
		// action bar.
		if (isAudioAvailable()) {
			animateAudioBar();
		} else {
			showMainBar();
			refreshViewerContent();
		}
	}

	@Override
	public void onResultSelected(int searchResult)
	{
		// searchResult is an index into the session's result list; forceReset true marks the verse
		// highlight as pending.
		SearchResult result = getSession().getSearchResults().get(searchResult);
		Reference ref = result.getReference();
		Book book = getSession().getBookCollection().getBook(ref.getBookId());
		viewMode = NavMode.TEXT_VIEWER;
		openPassage(book, ref.getChapter(), ref.getVerses(), true);
	}

	@Override
	public void onPlayChapter(String id) {
		ViewerFragment viewer = getViewerFragment();
		if (viewer != null) {
			viewer.playChapterById(id);
		}
	}

	@Override
	public void onViewerRefresh()
	{
		ViewerFragment viewer = getViewerFragment();
		if (viewer != null) {
			viewer.refresh();
		}
	}

	@Override
	public void seekToVerse(String id)
	{
		ViewerFragment viewer = getViewerFragment();
		if (viewer != null) {
			viewer.seekToVerse(id);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		boolean handled = false;
        // Back closes things in this order: an open popup, then edit mode, then one level of
        // contents navigation; only when none applies does the default back run.
        if (tryCloseOverlay()) {
        	dismissPopups();
        	handled = true;
        } else if (getSession().isEditing()) {
        	exitEditMode();
        	handled = true;
        } else {
			ContentsFragment contents = getContentsFragment();
			if (contents != null && contents.isVisible() && getApp().canNavigateBack()) {
				contents.navigateBack();
				handled = true;
			}
		}
		if (!handled) {
			// After the default back pops the stack, viewMode is set to NONE so updateActionBar
			// works out the mode from the fragment now in the container.
			super.onBackPressed();
			viewMode = NavMode.NONE;
			updateActionBar();
		}
	}

	@Override
	public void onShowFootnote(int documentId, ReferenceList refs)
	{	
		PopupHtmlBuilder splash = ScriptureState.INSTANCE.createSplashScreen();
		// The footnote is found by document id in the tapped page's reference list; its popup
		// links go into a fresh list.
		Footnote footnote = refs.getFootnote(documentId);
		ReferenceList refs2 = new ReferenceList();
		String html = splash.buildFootnoteHtml(footnote, refs2);
		getReferencePopup().show(html, refs2);
	}

	private void initContent(Bundle savedInstanceState)
	{
		// Views are set up only if loading produced a session; otherwise the screen stays as it
		// is.
		loadSession();
		if(isSessionLoaded()){
			setupViews(savedInstanceState);
		}
	}
	
	private void invalidateMenu()
	{
		supportInvalidateOptionsMenu();
	}

	@Override
	public void invalidate()
	{
		invalidateMenu();
	}

	private boolean hasSpinners()
	{
		// Both buttons come from the main action bar layout, so this is false until
		// setupMainActionBar has run.
		return bookButton != null && chapterButton != null;
	}

	private int getSpinnerMaxWidth()
	{
		// 40 percent of the screen width, truncated: a 1080 px screen gives 432 px.
		int width = (int) (DisplayUtils.getScreenWidth(
				this) * .4);
		return width;
	}

	@SuppressLint("NewApi")
	private void setupViews(Bundle savedInstanceState)
	{
		// Without a toolbar the action bar is configured before the content view is set; with one
		// it must wait until setContentView so the toolbar can be found.
		if (!isToolbarEnabled()) {
			configureActionBar();
		}
		// With a saved bundle the session keeps the position the restored fragments show.
		if (savedInstanceState == null) {
			ScriptureState.INSTANCE.initialize();
		}
		if (savedInstanceState == null) {
			if (isTwoPaneMode()) {
				showContentsView();
			} else {
				restoreLastPosition();
			}
		}
		
		if (!contentViewSet) {
			setContentView(mainView);
			contentViewSet = true;
		}

		if (isToolbarEnabled()) {
			configureActionBar();
		}
		updateActionBar();

		refreshAudioBar();
		updateBackground();

		// Registered on API 14 and later, where the system UI visibility callback exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mainView.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));
		}

		// Runs after the content view, action bar, audio bar and background are all set up.
		onViewsReady();
	}

	private boolean isTwoPaneMode() {
		Project project = getSession();
		// A project with a contents tree counts as two-pane; a null session does not.
		return project != null ? project.hasContents() : false;
	}

	private AudioController getAudioPlayer() {
		return getApp().getAudioController();
	}
	
	public void updateBackground() 
	{
		int bkgrdColor;
	    // When viewMode is NONE this resolves it from the container, and that call also stores the
	    // result in viewMode.
	    NavMode mode = viewMode != NavMode.NONE ? viewMode : resolveCurrentMode();
		// The text viewer with immersive audio gets a black background; everything else uses the
		// configured colour, with white passed as the fallback.
		if (mode == NavMode.TEXT_VIEWER && isAudioAvailable()) {
			bkgrdColor = Color.BLACK;
		} else {
			bkgrdColor = DisplayUtils.parseColor(getSettings().getBackgroundColor(), Color.WHITE);
		}
		mainView.setBackgroundColor(bkgrdColor);
		// The decor view is coloured too so no other colour shows around the content.
		getWindow().getDecorView().setBackgroundColor(bkgrdColor);
	}

	private void showProgress() 
	{
		loadingDialog = ProgressDialog2.showProgress(this);
	}

	private void dismissProgress() 
	{
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	private void enterEditMode() 
	{
		// Editing is flagged before the bar swap so updateActionBar sees the editor bar and fills
		// in its title.
		getSession().setEditing(true);
		getSupportActionBar().setCustomView(editorBarView);
		ViewerFragment viewer = getViewerFragment();
		if (viewer != null) {
			viewer.enterEditMode();
		}
		updateActionBar();
	}

	final void exitEditMode()
	{
		ViewerFragment viewer = getViewerFragment();
		if (viewer != null) {
			viewer.exitEditMode();
		}
		getSupportActionBar().setCustomView(mainBarView);
		getSession().setEditing(false);
		updateActionBar();
	}

	private void showAbout()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Remove any fragment in the back stack.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("About");
		// An earlier About dialog is removed in the same transaction, so only one is open at a
		// time.
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
	    
		// Create and show the dialog.
		HtmlFragment newFragment = HtmlFragment.newInstance(0);
		newFragment.show(ft, "About");
	}
	
	private void openSettings()
	{
		Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
		// Request code 1 is the one onActivityResult answers by reapplying settings and text size.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Settings are reapplied whatever the result code, since the settings screen may have
		// changed values before it was left.
		if (requestCode == 1) {
			onSettingsChanged();
			onTextSizeChanged();
		}
	}

	@SuppressLint("NewApi") 
	private void configureActionBar() 
	{	
		if (isToolbarEnabled()) {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

			if (toolbar != null) {
				// make the Toolbar the apps action bar
				setSupportActionBar(toolbar);
			}
		}
		 
		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
		    // When the session is not ready, only the toolbar step has run; colours, custom views
		    // and bar visibility wait for a later call.
		    if (!isReady()) {
		    	return;
		    }
			AppConfig bundle = getSettings();
			String topColor = bundle.getStyleValue("ui.bar.action", "color-top");
			String bottomColor = bundle.getStyleValue("ui.bar.action", "color-bottom");
			// The gradient is used only when both the top and bottom colours are set; otherwise
			// the action bar keeps its default background.
			if (StringUtils.isNotEmpty(topColor) && StringUtils.isNotEmpty(bottomColor)) {
				Drawable gradDrawable = DisplayUtils.createGradient(topColor, bottomColor);
				actionBar.setBackgroundDrawable(gradDrawable);
			}
		    actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
    		
			setupMainActionBar(actionBar);

			setupEditorBar(actionBar);
			
			// The custom view is chosen only the first time; later the edit-mode methods swap it,
			// so repeated calls do not undo their choice.
			if (actionBar.getCustomView() == null) {
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.MATCH_PARENT);
				if (getSession().isEditing()) {
					actionBar.setCustomView(editorBarView, params);
				} else {
					actionBar.setCustomView(mainBarView, params);
				}
			}
			
			// With immersive whole-book audio, the bars are hidden and the player is enabled at
			// once; otherwise the action bar is shown.
			if (isAudioAvailable()) {
				hideBars();
	    		getAudioPlayer().enable();
	    		refreshAudioBar();
			} else {
				actionBar.show();
			}

			// Status bar colouring needs API 21; the colour comes from the "StatusBarColor" entry
			// of the current colour theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// status bar color of the current color theme
				int color = Color.parseColor(bundle.getColors().getColor("StatusBarColor", getSettings().getColorTheme()));
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(color);
			}
		}
	}

	private void setupMainActionBar(ActionBar actionBar)
	{
		// Views are inflated only once, but the styling and click listeners below are reapplied on
		// each call, replacing the earlier listeners.
		if (mainBarView == null) {
			LayoutInflater inf = (LayoutInflater)actionBar.getThemedContext().getSystemService(
					(Context.LAYOUT_INFLATER_SERVICE));
			mainBarView = inf.inflate(R.layout.actionbar_main,
					null);

			homeButton = (ImageButton)mainBarView.findViewById(R.id.btnHome);
			bookButton = (Button)mainBarView.findViewById(R.id.spnBook);
			chapterButton = (Button)mainBarView.findViewById(R.id.spnChapter);
		}

		bookButton.setPadding(dpToPx(1), 0, dpToPx(15), 0);
		bookButton.setSingleLine();
		bookButton.setMaxWidth(getSpinnerMaxWidth());
		// With only one book, the book button is disabled because there is nothing to choose.
		if (getSession().getBookCollection().getBooks().size() > 1) {
			bookButton.setBackgroundResource(R.drawable.app_spinner_ab_holo_dark);
		} else {
			bookButton.setEnabled(false);
		}
		NavClickListener bookClick = new NavClickListener(this);
		bookButton.setOnClickListener(bookClick);

		// The home button, shown as a back arrow, appears only when the project has a contents
		// tree and opens it on click.
		if (getSession().hasContents()) {
			homeButton.setVisibility(View.VISIBLE);
			homeButton.setImageResource(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			// From API 11 the button uses the theme's selectable background for touch feedback;
			// older versions use a transparent background.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        TypedValue outValue = new TypedValue();
		        getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
		        homeButton.setBackgroundResource(outValue.resourceId);
			} else {
				homeButton.setBackgroundColor(Color.TRANSPARENT);
			}
			homeButton.setClickable(true);
			ContentsClickListener contentsClick = new ContentsClickListener(this);
			homeButton.setOnClickListener(contentsClick);
		} else {
			homeButton.setVisibility(View.GONE);
		}
		chapterButton.setBackgroundResource(R.drawable.app_spinner_ab_holo_dark);
		chapterButton.setPadding(dpToPx(5), 0, dpToPx(15), 0);
		chapterButton.setMinWidth(0);
		chapterButton.setSingleLine();
		ChapterClickListener chapterClick = new ChapterClickListener(this);
		chapterButton.setOnClickListener(chapterClick);
		getSettings().setScreenSize(getScreenSize());
		FontManager.INSTANCE.applyFont(getSession(), bookButton, "ui.selector.book", this);
		FontManager.INSTANCE.applyFont(getSession(), chapterButton, "ui.selector.chapter", this);
	}

	final void showMainBar()
	{
		ActionBar actionBar = getSupportActionBar();
		// System bars and the action bar come back only if they were hidden; the audio bar is
		// refreshed either way.
		if (!actionBar.isShowing()) {
			showSystemBars();
			actionBar.show();
			setBarsVisible(true);
			onBarsShown();
		}
		refreshAudioBar();
	}

	private void hideBars() 
	{
		ActionBar actionBar = getSupportActionBar();
		hideSystemBars();
		actionBar.hide();
		setBarsVisible(false);
		hideAudioBar();
		onBarsHidden();
	}
	
	private void setupEditorBar(ActionBar actionBar)
	{
		// The editor bar and its DONE button are built once; only the title font is reapplied on
		// later calls.
		if (editorBarView == null) {
			LayoutInflater inf = (LayoutInflater)actionBar.getThemedContext().getSystemService(
					(Context.LAYOUT_INFLATER_SERVICE));
			editorBarView = inf.inflate(
							R.layout.actionbar_editor, null);
			doneButton = (Button) editorBarView.findViewById(R.id.btnDone);
			doneButton.setText("DONE");
			doneButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			DoneClickListener doneClick = new DoneClickListener(this);
			doneButton.setOnClickListener(doneClick);

			editorTitle = (TextView) editorBarView.findViewById(R.id.txtTitle);
			editorTitle.setSingleLine();
			
		}
		FontManager.INSTANCE.applyFont(getSession(), editorTitle, "ui.selector.book", this);
	}
	
	private void stopAudio()
	{
		getAudioPlayer().disable();
        ViewerFragment frag = getViewerFragment();
        if (frag != null) {
            frag.resetAudio();
        }
		// Rebuilding the menu swaps the hide-audio item back to show-audio.
		supportInvalidateOptionsMenu();
	}
		
	private void resetAudio()
	{
		AudioController player = getAudioPlayer();
		if (player != null) {
			player.reset();
		}
	}
 
	/**
	 * Used on page change to drop the viewer's audio state.
	 */
	private void releaseViewerAudio() 
	{
        ViewerFragment viewer = getViewerFragment();
        if (viewer != null) {
        	viewer.clearAudioState();
        }
	}

	/**
	 * Used on chapter change; it stops playback and resets it.
	 */
	private void stopViewerAudio() 
	{
        ViewerFragment viewer = getViewerFragment();
        if (viewer != null) {
        	viewer.stopPlaybackReset();
        }
	}
	
	/**
	 * Used before opening the book selector and before returning to contents, so audio does not
	 * keep going behind them.
	 */
	private void pauseViewerAudio() 
	{
        ViewerFragment viewer = getViewerFragment();
        if (viewer != null) {
        	viewer.pauseAudio();
        }
	}

	private void animateAudioBar() 
	{
        ViewerFragment viewer = getViewerFragment();
        if (viewer != null) {
        	viewer.animateAudioBar();
        }
	}

	private void updateBookSpinner(Book book) 
	{
		// A book without a name shows its id.
		String title = book.getName();
        if (StringUtils.isEmpty(title)) {
        	title = book.getId();
        }
    	bookButton.setText(title);
    	int strWidth = (int)bookButton.getPaint().measureText(title);
    	// The budget is the spinner width minus 17 dp for padding and arrow. Example: 1080 px wide
    	// at density 2 gives 432 - 34 = 398 px; a 450 px title switches to the abbreviation, if
    	// any, and then shrinks to fit.
    	int maxWidth = getSpinnerMaxWidth() - dpToPx(17);
    	if (strWidth > maxWidth) {
    		// fall back to the abbreviation when the name is too wide
    		if (StringUtils.isNotEmpty(book.getAbbreviation())) {
    			bookButton.setText(book.getAbbreviation());
    		}
    		DisplayUtils.shrinkToFit(bookButton, maxWidth);
    	}
    	bookButton.setVisibility(View.VISIBLE);
    	
    	String opt = getSettings().getFeatures().getValue("book-select");
		// A missing "book-select" feature allows selection; the value "none" turns it off. The
		// button is enabled only if it is allowed and there is more than one book.
		boolean matchNav = opt != null ? !opt.equals("none")
				 : true;
		final int bookCount = getSession().getBookCollection().getBooks().size();
		if (matchNav && bookCount > 1) {
			bookButton.setEnabled(true);
			bookButton.setBackgroundResource(R.drawable.app_spinner_ab_holo_dark);
		} else {
			bookButton.setEnabled(false);
			bookButton.setBackgroundResource(0);
		}
	}

	private void refreshViewerChapter(int fontSize)
	{
        ViewerFragment viewer = getViewerFragment();
        if (viewer != null) {
            viewer.refresh();
        }
	}
	
	private void registerDownloadReceiver() {
		// Listens for the system DownloadManager completion broadcast.
		downloadReceiver = new DownloadCompleteReceiver(this);
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	private void unregisterDownloadReceiver() {
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}
	
	final void goToContents()
	{
		// From the text viewer this goes back to the contents root; on the contents screen it
		// moves back one level when the app has history.
		if (viewMode == NavMode.TEXT_VIEWER) {
			resetToContents();
		} else if (getApp().canNavigateBack()) {
			getContentsFragment().navigateBack();
		}
	}
	
	private void updateChapterSpinner(Book book) 
	{
		Chapter chapter = null;
		if (getSession() != null) {
			chapter = getSession().getCurrentChapter();
		}
		if (chapter != null) {
			// The introduction counts as a chapter. Example: one chapter plus an introduction
			// gives 2, so the selector is shown; one chapter and no introduction hides it unless
			// the chapter asks to always show its label.
			int chapterCount = book.getChapters().size();
			if (book.hasIntroduction()) {
				chapterCount++;
			}
			if (chapterCount == 1 && !chapter.alwaysShowLabel()) {
				chapterButton.setVisibility(View.GONE);
			} else {
				String label = null;
				if (chapter.hasLabel()) {
					label = chapter.getLabel();
				} else {
					// calculate the display label
					String txt = chapter.getNumberText();
			        label = getSession().getConfig().formatChapterNumber(txt);
				}
				chapterButton.setVisibility(View.VISIBLE);
				chapterButton.setText(label);
			}
		} else if (book != null && book.hasIntroduction()) {
			String label = getLocalizedString("Chapter_Introduction_Symbol");
			chapterButton.setVisibility(View.VISIBLE);
			chapterButton.setText(label);			
		}
	}

	public void showBookDropDown() 
	{
		pauseViewerAudio();
		String opt = getSettings().getFeatures().getValue("book-select");
		// An empty feature value or "list", in any case, selects the list style; any other value
		// selects the other style.
		boolean useListUI = StringUtils.isNotEmpty(opt) ? opt.equalsIgnoreCase("list") : true;
		getReferencePopup().showBookSelector(useListUI);	
	}
	
	private Book getCurrentBook()
	{
		return getSession().getCurrentBook();
	}

	private boolean isAudioAvailable()
	{
		Book book = getCurrentBook();
		// True only for a book with whole-book audio while immersive mode is on.
		return Book.isWholeBookAudio(book) ? isImmersiveEnabled() : false ;
	}
	
	private ReferencePopup getReferencePopup()
	{
		if (referencePopup == null) {
	 		referencePopup = new ReferencePopup(this, getSession(), mainView);
		} 
		// The header and footer are set again on each call, so the popup picks up their current
		// values.
		referencePopup.setHtmlHeader(getHtmlHeader());
		referencePopup.setHtmlFooter(getHtmlFooter());
		return referencePopup;
	}

	private int dpToPx(int dpValue)
	{
		return DisplayUtils.dpToPx(this, dpValue);
	} 

	/**
	 * Returns false, so the toolbar branches in onCreate, setupViews and configureActionBar are
	 * not taken.
	 */
	private boolean isToolbarEnabled() {
		return false;
	}

	private NavMode resolveCurrentMode()
	{
		// Defaults to the text viewer, including when the container is empty, and stores the
		// result in viewMode as a side effect.
		viewMode = NavMode.TEXT_VIEWER;

		Fragment frag = getSupportFragmentManager().findFragmentById(10101010);
		if (frag != null) {
			if (frag instanceof SearchFragment) {
				viewMode = NavMode.SEARCH;
			} else if (frag instanceof ContentsFragment) {
				viewMode = NavMode.CONTENTS;
			}
		}

		return viewMode;
	}

	@Override
	public void onNeedToReloadLibrary() {
		restartActivity();
	}

	private void restartActivity()
	{
		// Starts a new instance of the main activity class and finishes this one, so the library
		// is reloaded from scratch.
		Class activityClass = getMainActivityClass();
		startActivity(new Intent(this, activityClass));
		finish();
	}

	private void forwardToViewer(String prefix, boolean endWithNewline)
	{
		ViewerFragment viewer = getViewerFragment();
		if (viewer != null) {
			viewer.insertMarker(prefix, endWithNewline);
		}
	}

	private void openPassage(Book newBook, int chapter, String verse, boolean forceReset)
	{
		// Holds off onPageSelected until the new passage is fully set up.
		suppressUpdates = true;
		Project project = getSession();
		if (project.getCurrentBook() != null) {
			// The book being left is reset before the new one becomes current.
			project.getCurrentBook().reset();
		}

		ScriptureState.INSTANCE.ensureLoaded(newBook);
		project.setCurrentBook(newBook);
		// A positive chapter opens that chapter. Chapter 0 opens the introduction when there is
		// one, which is shown by a null current chapter; otherwise it opens the first chapter.
		if (chapter > 0) {
			project.setCurrentChapter(newBook.getChapter(chapter));
		} else {
			Chapter toc = newBook.hasIntroduction() ? null : newBook.getFirstChapter();
			project.setCurrentChapter(toc);
		}
		project.setCurrentVerseId(verse);

		project.getState().setHighlightPending(forceReset);

		// Only real chapters go into history; showing an introduction adds no entry.
		if (project.getCurrentChapter() != null) {
			ScriptureState.INSTANCE.getHistory().addEntry(newBook,
					project.getCurrentChapter());
		}
		ViewerFragment viewer = ViewerFragment.newInstance(getCurrentBook().getId());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Replaces the container and goes on the back stack as "ToBook", so back returns to the
		// previous screen.
		ft.replace(10101010, viewer, "Viewer");
		ft.addToBackStack("ToBook");
		ft.commit();
		saveState();
		viewMode = NavMode.TEXT_VIEWER;
		updateActionBar();

		updateBackground();
		updateViewerChapter(getCurrentBook().getId());
		resetAudio();
		suppressUpdates = false;
	}

	private SearchSession getSearchSession()
	{
		return getSession().getCurrentSearch();
	}

	private void openReference(Book book, Reference ref,
			boolean forceReset)
	{
		// The reference's single verse number becomes the verse id string.
		openPassage(book, ref.getChapter(), Integer.toString(ref.getVerse()), forceReset);
	}
	
	private boolean hasAudio(Book book, Chapter chapter)
	{
		// Whole-book audio depends on the book; otherwise on the chapter, and a null chapter has
		// none.
		return Book.isWholeBookAudio(book) ? book.hasAudio() : (chapter != null ? chapter
				.hasAudio() : false);
	}

	public void restoreLastPosition()
	{
        // Does nothing until the session is ready, since it reads settings and the saved start
        // position.
        if (!isReady()) {
            return;
        }
		final ScriptureState engine = ScriptureState.INSTANCE;
		boolean showIntroduction = false;

		SharedPreferences prefs = getPreferences();
		Book book = engine.getCurrentBook();
		engine.ensureLoaded(book);
			
		getSession().setCurrentBook(book);

		Chapter chapter = null;

		int chapterIdx = engine.getStartChapter(book);
			
		// A positive start index opens that chapter; 0 opens the introduction if the book has one.
		// Any other case, such as 0 without an introduction, falls back to the first chapter.
		if (chapterIdx > 0) {
			chapter = book.getChapter(chapterIdx);
		} else if (chapterIdx == 0 && book.hasIntroduction()) {
			showIntroduction = true;
		}
		
		if (chapter == null && !showIntroduction) {
			chapter = book.getFirstChapter();
		}

		getSession().setCurrentChapter(chapter);

		// A stored size of 0, the default when the key is missing, leaves the configured font size
		// alone.
		int fontSize = prefs.getInt("font-size", 0);
		if (fontSize > 0) {
			AppConfig settings = getSettings();
			settings.setFontSize(fontSize);
		}
		String themeVal = prefs.getString("color-theme", "");
		if (StringUtils.isNotEmpty(themeVal)) {
			getSettings().setColorTheme(themeVal);
			// The action bar is restyled only for a theme other than "Normal", since its colours
			// and status bar depend on the theme.
			if (!themeVal.equals("Normal")) {
				configureActionBar();
			}
		}

        ViewerFragment viewer = ViewerFragment.newInstance(getSession().getCurrentBook().getId());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Added without a back stack entry, so back from this first viewer does not return to an
		// empty container.
		ft.add(10101010, viewer, "Viewer");
		ft.commit();
		updateViewerChapter(getCurrentBook().getId());
	}
	
	public void showContentsView() 
	{
        if (!isReady()) {
        	return;
        }
		ContentsItem contents = getSession().getContents().getRootItem();
		ContentsFragment frag = ContentsFragment.newInstance(contents
				.getName());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The contents root is the first screen and is also added without a back stack entry.
		ft.add(10101010, frag, "Contents");
		ft.commit();

		viewMode = NavMode.CONTENTS;
	}

	public void resetToContents() 
	{
		pauseViewerAudio();
		// Clearing book and chapter means saveState writes nothing until a passage is opened
		// again.
		getSession().setCurrentBook(null);
		getSession().setCurrentChapter(null);
		getApp().clearScreenHistory();
		ContentsItem item = getSession().getContents().getRootItem();
		if (item != null) {
			openContents(item.getName());
		}
	}

	public void showAudio() 
	{
		// Enables the player, lets the viewer show its controls, then rebuilds the menu so the
		// hide-audio item replaces show-audio.
		getAudioPlayer().enable();
		ViewerFragment viewer = getViewerFragment();
		if (viewer != null) {
			viewer.updateAudioState();
		}
		supportInvalidateOptionsMenu();
	}

	public void hideAudioBar()
	{
		ViewerFragment viewer = getViewerFragment();
		if (viewer != null) {
			viewer.hideAudioBar();
		}
	}

	public void refreshAudioBar()
	{
		ViewerFragment viewer = getViewerFragment();
		if (viewer != null) {
			viewer.refreshAudioBar();
		}
	}

	public void refreshViewerContent() 
	{
		ViewerFragment viewer = getViewerFragment();
		if (viewer != null) {
			viewer.refreshAdjacentPages();
		}
	}
	
	public void saveState()
	{
		// Nothing is saved before the session is ready or when no book is current, for example on
		// the contents screen.
		if (isReady() && getSession().getCurrentBook() != null) {
			SharedPreferences.Editor ed = getPreferences().edit();
			
			ed.putString("book", getSession().getCurrentBook().getId());
			if (getSession().getCurrentChapter() != null) {
				ed.putInt("chapter", getSession().getCurrentChapter().getNumber());
			} else {
				// No current chapter means the introduction, which is saved as chapter 0.
				ed.putInt("chapter", 0);
			}

			ed.putInt("font-size", getSession().getConfig().getFontSize());
			ed.putString("color-theme", getSession().getConfig().getColorTheme());
		    // commit writes synchronously, so the values are on disk before pause finishes; the
		    // backup helper is then told the data changed.
		    ed.commit();
		    
			getBackupHelper().dataChanged();
		}
	}

	public void onEditDone()
	{
		// Finishing edits leaves edit mode, shows the bars and returns to the contents root.
		exitEditMode();
		showMainBar();
		resetToContents();
	}

	public void onEditSaved()
	{
		hideBars();
		refreshViewerContent();
	}

	public void onEditDiscard()
	{
		showMainBar();
		refreshViewerContent();
	}
	
	public EditHistory getEditorUndo()
	{
		ViewerFragment viewer = getViewerFragment();
		// Null when no attached viewer exists.
		return viewer != null ? viewer.getEditHistory() : null;
	}

    /**
	 * Updates the action bar for the current view mode: editor title,
	 * book and chapter selectors and the home button.
	 */
	public void updateActionBar()
	{
		// Does nothing until the main action bar buttons exist.
		if (hasSpinners()) {
			final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setIcon(android.R.color.transparent);
            
			String title = null;
            // In edit mode the editor title shows the book name and chapter number, for example a
            // name followed by " 3".
            if (actionBar.getCustomView() != null && actionBar.getCustomView() == editorBarView) {
            	title = getSession().getCurrentBook().getName();
            	if (getSession().getCurrentChapter() != null) {
            		title += " " + getSession().getCurrentChapter().getNumber();
            	}
            	editorTitle.setText(title);
        		int width = DisplayUtils.getScreenWidth(this);
            	// Screens wider than 720 px show the DONE label with padding; narrower ones leave
            	// only the icon.
            	if (width > 720) {
            		doneButton.setText("DONE");
                	doneButton.setCompoundDrawablePadding(dpToPx(8)); 
            	} else {
    				doneButton.setText("");
    				doneButton.setCompoundDrawablePadding(0);
    			}
            }

			if (viewMode == NavMode.NONE) {
				viewMode = resolveCurrentMode();
			}
			
			switch (viewMode)
			{
				case CONTENTS:
					// On the contents screen the book button becomes a disabled label holding the
					// current group's name, and the home button shows only when back navigation is
					// possible.
					if (getSession().getContents().hasCurrentItem()) {
						ContentsItem group = getSession().getContents().getCurrentItem();
						bookButton.setText(group.getName());
						bookButton.setVisibility(View.VISIBLE);
						bookButton.setEnabled(false);
						bookButton.setBackgroundResource(0);
					} else {
						bookButton.setVisibility(View.GONE);
					}
					chapterButton.setVisibility(View.GONE);
					if (homeButton != null) {
						if (getApp().canNavigateBack()) {
							homeButton.setVisibility(View.VISIBLE);
						} else {
							homeButton.setVisibility(View.GONE);
						}
					}
					
					break;

				case SEARCH:
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					// The search text is shown only once a search has completed; before that the
					// localized "Menu_Search" title is used.
					if (getSearchSession() != null && getSession().isSearchComplete()) {
						title = getSearchSession().getSearchText();
					} else {
						title = getLocalizedString("Menu_Search");
					}
					bookButton.setText(title);
					bookButton.setVisibility(View.VISIBLE);
					bookButton.setEnabled(true);
					bookButton.setBackgroundResource(0);
					chapterButton.setVisibility(View.GONE);
					if (homeButton != null) {
						homeButton.setVisibility(View.GONE);
					}
					break;

				case TEXT_VIEWER:
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					// The text viewer shows the book and chapter selectors for the current book
					// and the home button when a contents tree exists.
					Book book = getSession() != null ? getSession().getCurrentBook() : null;
					if (book != null) {
						updateBookSpinner(book);
						updateChapterSpinner(book);
					}
					
					if (homeButton != null) {
						if (getSession().hasContents()) {
							homeButton.setVisibility(View.VISIBLE);
						}
					}

					break;

				default:
					break;
			}
			// Rebuilding the menu lets onPrepareOptionsMenu apply the visibility rules for the new
			// mode.
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onFirstResult()
	{
		// The progress indicator goes away as soon as the first result arrives, before the search
		// ends.
		SearchFragment search = getSearchFragment();
		if (search != null) {
			search.hideProgress();
		}
	}

	@Override
	public void onSearchStarted()
	{
		viewMode = NavMode.SEARCH;
		updateActionBar();
	}

	@Override
	public void onSearchFinished()
	{
		// Marking the search complete lets updateActionBar show the search text as the title.
		getSession().setSearchComplete(true);
		updateActionBar();
		// An empty result list after the search finishes shows the no-results message.
		if (getSession().getSearchResults().isEmpty()) {
			SearchFragment search = getSearchFragment();
			if (search != null) {
				search.showNoResults();
			}
		}
	}

	@Override
	public void onContentsLoaded()
	{
		dismissProgress();
		updateActionBar();
	}

	@Override
	public void onContentsReset()
	{
		// Sets the mode directly so the background changes without checking the container.
		viewMode = NavMode.CONTENTS;
		updateBackground();
	}

	@Override
	public void onContentReady()
	{
		dismissProgress();

		// check for audio
		if (getAudioPlayer().isPlayPending()) {
	        ViewerFragment viewer = getViewerFragment();
	        if (viewer != null) {
	        	viewer.prepareAudioThread();
	        }
		} 
	}

	public void onPlaybackStateChanged(PlaybackState state)
	{
		ViewerFragment viewer = getViewerFragment();
		if (viewer != null) {
			viewer.setPlaybackState(state);
		}
	}
	
	public void showChapterSelector()
	{
		Project project = getSession();
		// The chapter selector opens only when a book is current.
		if (project.getCurrentBook() != null) {
			getReferencePopup().showChapterSelector();
		}
	}

	private boolean tryCloseOverlay() 
	{
		// The reference popup is checked first; the viewer's own popup is checked only if that one
		// is not showing.
		boolean found = false;
		
		if (referencePopup != null) {
			found = referencePopup.isPopupShowing();
		}
		if (!found) {
			ViewerFragment frag = getViewerFragment();
			if (frag != null) {
				found = frag.hasOpenPopup();
			}
		}
		return found;
	}

	private void dismissPopups() 
	{
		// Both kinds of popup are dismissed, whichever one was found open.
		if (referencePopup != null) {
			referencePopup.dismissPopup();
		}
		ViewerFragment frag = getViewerFragment();
		if (frag != null) {
			frag.closePopup();
		}
	}

	private SearchFragment getSearchFragment()
	{
		SearchFragment search = null;
		// Looked up by the tag given when the fragment was placed; null when none is present.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("Search");
		if (fragment != null) {
			search = (SearchFragment) fragment;
		}
		return search;
	}

	private ContentsFragment getContentsFragment()
	{
		ContentsFragment contentsFragment  = null;
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("Contents");
		if (fragment != null) {
			contentsFragment = (ContentsFragment) fragment;
		}
		return contentsFragment;
	}

	private ViewerFragment getViewerFragment()
	{
		ViewerFragment viewer = null;
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("Viewer");
		// A viewer restored on the back stack after a turn is not attached until it is shown again.
		if (fragment != null && fragment.getActivity() != null) {
			viewer = (ViewerFragment) fragment;
		}
		return viewer;
	}
	
	private void openImageViewer(String url) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("ImageViewer");
		// An earlier image viewer is removed in the same transaction, so one image dialog shows at
		// a time.
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		ImageViewerFragment.newInstance(url).show(ft, "ImageViewer");
	}
	
	private void openSearch()
	{
        // The previous search is cleared before the new search screen replaces the container under
        // the "ToSearch" back stack entry.
        getSession().resetSearch();
		SearchFragment search = new SearchFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(10101010, search, "Search");
		ft.addToBackStack("ToSearch");
		ft.commit();
		viewMode = NavMode.SEARCH;
		updateActionBar();
	}

	private void openContents(String uri) { 
		ContentsFragment frag = ContentsFragment.newInstance(uri);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(10101010, frag, "Contents");
		ft.addToBackStack("ToContents");
		ft.commit();
		// Audio is reset when contents open, since no passage is shown there.
		resetAudio();
		viewMode = NavMode.CONTENTS;
		updateActionBar();
		updateBackground();
	}
}
