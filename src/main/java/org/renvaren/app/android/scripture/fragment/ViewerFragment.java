/*
 * Shows one book as swipeable chapter pages, in one pane or in two panes split by a draggable
 * divider, and drives the chapter audio that plays with those pages. onAttach requires the
 * activity to act as page-change and playback listener, and onCreateView selects the book and
 * builds the pagers; setupPager builds the audio bar on its first call. updateAudioState loads the
 * main and extra players for the current chapter's audio segment, startPlayback starts them with a
 * monitor thread that moves the verse highlight, and completion listeners advance or finish.
 * currentVerse, the AudioController and config flags are state shared by these paths, and missing
 * audio files are fetched through DownloadManager and a shared download queue.
 */
package org.renvaren.app.android.scripture.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.renvaren.app.android.common.DownloadHandler;
import org.renvaren.app.android.common.FileHelper;
import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.audio.AudioLoadResult;
import org.renvaren.app.android.common.components.AnimationPageTransformer;
import org.renvaren.app.android.common.components.DurationScroller;
import org.renvaren.app.android.common.components.EditHistory;
import org.renvaren.app.android.common.components.SwipeablePager;
import org.renvaren.app.android.common.util.DisplayUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureState;
import org.renvaren.app.android.scripture.adapters.ChapterPagerAdapter;
import org.renvaren.app.android.scripture.audio.AudioController;
import org.renvaren.app.android.scripture.audio.DownloadQueue;
import org.renvaren.app.android.scripture.audio.PlaybackListener;
import org.renvaren.app.android.scripture.audio.PlaybackState;
import org.renvaren.app.lib.common.app.AudioFile;
import org.renvaren.app.lib.common.config.PageAnimation;
import org.renvaren.app.lib.common.app.Source;
import org.renvaren.app.lib.common.app.SourceType;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.download.DownloadList;
import org.renvaren.app.lib.scripture.download.DownloadRequest;
import org.renvaren.app.lib.scripture.format.reference.ReferenceFormat;
import org.renvaren.app.lib.scripture.model.AudioSegment;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.BookCollection;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.model.SegmentPlayMode;
import org.renvaren.app.lib.scripture.model.Verse;
import org.renvaren.app.lib.scripture.model.VerseList;
import org.renvaren.app.lib.scripture.phrases.PhraseSplitter;
import org.renvaren.app.lib.scripture.phrases.PhraseSplitterParams;

/**
 * The fragment is also the DownloadHandler, so handleDownload is the callback that chains queued
 * downloads one after another. Most audio state lives in the AudioController and config objects
 * reached through the base class; the fields here hold views, the current verse and a few flags.
 */
public class ViewerFragment extends BaseScriptureFragment implements DownloadHandler {
    /**
     * Arguments key written by newInstance and read back in onCreateView; both sides must use the
     * same key or the book ID arrives as null.
     */
    private static final String ARG_BOOK_ID = "book-id";

    /**
     * Holds the pagers, plus the divider in two-pane mode. Its orientation follows the screen:
     * vertical in portrait, horizontal in landscape. resizeHeight and resizeWidth clamp the top
     * pane against its measured size.
     */
    private LinearLayout pagerContainer;

    // The root frame for the panes and divider
    FrameLayout pagerFrame;

    /**
     * The ViewPager for swiping chapters (for the top view)
     */
    SwipeablePager topPager;
    /**
     * Supplies chapter pages to topPager; getTopChapterFragment reads the shown page from it and
     * returns null while it is unset.
     */
    private ChapterPagerAdapter topAdapter;

    /**
     * The ViewPager for swiping chapters (for the bottom view)
     */
    SwipeablePager bottomPager;
    /**
     * Only created by setupSplitPanes, so in single-pane mode it stays null and
     * getBottomChapterFragment returns null.
     */
    private ChapterPagerAdapter bottomAdapter;

    /**
     * The cached total number of pages.
     */
    private int cachedPageCount = -1;

    // The scroller that sets the page change duration
    private DurationScroller scroller = null;

    // The ViewPager scroller field, accessed by reflection
    private Field pagerField;

    // The activity's page change listener
    ViewPager.OnPageChangeListener pageListener = null;

    // The audio event listener
    PlaybackListener audioListener = null;

    // True while the pagers are being moved to the current chapter
    boolean updatingPages = false;

    // Refresh handler
    private Handler handler = new Handler();

    // The playback monitor runnable
    private ProgressTickRunnable playbackRunnable = null;

    // The current verse being displayed
    private Verse currentVerse = null;

    boolean pendingPlay = false;

    // The phone call detector listener
    private PhoneStateListener phoneStateListener = null;

    // Whether we allow swiping between books
    private boolean swipeBetweenBooks = false;

    // The ID of the current book
    private String bookId;

    String bottomScrollTarget = null;
    String topScrollTarget = null;

    // The current book
    private Book currentBook = null;

    // The Audio file download task object
    private ChapterLoadTask downloadTask = null;

    // True after the main audio has been paused
    private boolean resumeAfterPause = false;

    // The root layout view
    private View rootView;

    /**
     * The audio bar layout container
     */
    private LinearLayout audioBar;
    /**
     * Strip across the top of the pages in the overlay bar mode, holding the optional back button
     * and the book name. Only createTopBar sets it, so it stays null with the standard bar, and
     * every use checks for null first.
     */
    private LinearLayout audioBarTop;

    /**
     * Refreshed by updateBookName on each PLAYING or PAUSED state change, so it follows book
     * changes while swiping between books.
     */
    private TextView bookNameText;
    /**
     * Created only when the project has a back button, otherwise null.
     */
    private ImageButton backButton;

    /**
     * The two one-pixel lines above the standard audio bar; updateAudioBarColors recolours them
     * from the theme. They stay null in overlay mode.
     */
    private View topLine;
    private View bottomLine;

    /**
     * The audio pause button
     */
    private ImageButton pauseButton;

    /**
     * The audio play button
     */
    private ImageButton playButton;

    /**
     * The previous chapter button
     */
    private ImageButton prevChapterButton;

    /**
     * The next chapter button
     */
    private ImageButton nextChapterButton;

    /**
     * The rewind button
     */
    private ImageButton rewindButton;

    /**
     * The forward Button
     */
    private ImageButton forwardButton;

    /**
     * Exists only in the overlay controls; setPlaybackState shows exactly one of the pair,
     * depending on isFullScreen.
     */
    private ImageButton fullscreenButton;
    private ImageButton exitFullscreenButton;

    /**
     * The audio seek bar
     */
    private SeekBar seekBar;

    /**
     * The time label for the audio seek bar
     */
    private TextView timeText;

    /**
     * The verse overlay text view
     */
    private TextView overlayText;

    // The check box for setting auto-download
    CheckBox autoDownloadBox;

    // The divider between panes in the split view
    private View divider;
    /**
     * Draggable handle drawn over the pager frame at the split: 90 by 24 px in portrait, 24 by 90
     * in landscape. positionDivider centres it on the split line.
     */
    View topDivider;
    /**
     * Smaller handle centred inside topDivider. It shares the same touch listener, so a drag on
     * either one resizes the panes.
     */
    private View bottomDivider;

    /**
     * Top pane size along the split axis, saved by maximizePane.
     */
    int paneSize;
    /**
     * Set by every setupPager call, so in two-pane mode it holds the bottom pager's transformer.
     * It is null below API 14, and updateTransition then does nothing.
     */
    private AnimationPageTransformer pageTransformer;
    float touchOffset;
    long touchDownTime;
    float touchStartX;
    float touchStartY;
    /**
     * Centre index for refreshAdjacentPages. refreshTopPage drops out-of-range indices, so at 0
     * only the page at index 1 is refreshed besides the current one.
     */
    int chapterIndex = 0;
    /**
     * Set when animateBars slides the bars away. Fill-after animations leave the views VISIBLE, so
     * isAudioBarShown consults this flag in overlay mode instead of trusting visibility.
     */
    private boolean audioBarHidden = false;
    /**
     * Bound to the main looper, so anything handled by it runs on the UI thread whichever thread
     * posts it.
     */
    final Handler uiHandler = new FragmentHandler(this, Looper.getMainLooper());

    /**
     * Default variant whose height wraps the image.
     */
    private ImageButton createButton(int id, int leftMargin, int rightMargin) {
        return createButton(id, leftMargin, rightMargin, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds a control button with the given drawable and horizontal margins, 6 px padding and
     * FIT_CENTER scaling. It uses the theme's selectableItemBackground so taps show feedback.
     */
    private ImageButton createButton(int id, int leftMargin, int rightMargin, int height) {
        ImageButton btn = new ImageButton(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
        lp.setMargins(leftMargin, 0, rightMargin, 0);
        btn.setLayoutParams(lp);
        btn.setPadding(6, 6, 6, 6);
        btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btn.setImageResource(id);
        int[] attrs = new int[] {R.attr.selectableItemBackground};
        // The TypedArray reads the theme attribute and must be recycled once the resource ID has
        // been read. A missing attribute yields 0, and setBackgroundResource(0) then removes the
        // background.
        TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
        btn.setBackgroundResource(typedArray.getResourceId(0, 0));
        typedArray.recycle();
        return btn;
    }


    /**
     * Fills the localized template; for example "Downloading %book %chapter" for book Mark,
     * chapter 3 becomes "Downloading Mark 3". A missing template gives an empty string instead of
     * null.
     */
    private String buildDownloadMessage(DownloadRequest args) {
        String msg = getLocalizedString("Audio_Downloading");
        if (msg == null) msg = "";
        msg = msg.replaceAll("%book", args.getBook().getName());
        msg = msg.replaceAll("%chapter", Integer.toString(args.getChapterNumber()));
        return msg;
    }

    /**
     * Create a new {@link ViewerFragment}.
     *
     * @return a ViewerFragment instance
     */
    public static ViewerFragment newInstance(String bookId) {
        // The ID travels in the arguments bundle, so it survives the fragment being re-created by
        // the system; onCreateView reads it back.
        ViewerFragment fragment = new ViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BOOK_ID, bookId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads only the extra (background) audio of a chapter's segment and returns how it went. NONE
     * comes back for a null chapter, when no segment is found, or when the segment has no extra
     * audio. The main audio is handled separately by loadMainAudio.
     */
    private AudioLoadResult loadExtraAudio(Chapter chapter) {
        MediaPlayer player = null;
        AudioLoadResult result = AudioLoadResult.NONE;
        if (chapter != null) {
            AudioSegment segment = chapter.getAudioSegment();
            boolean findSegment = false;

            // Go back to the chapter whose audio this chapter continues
            while (segment != null && segment.getMode() == SegmentPlayMode.CONTINUE_FROM_PREVIOUS) {
                chapter = getBook().getPreviousChapter(chapter);
                segment = chapter != null ? chapter.getAudioSegment() : null;
                findSegment = true;
            }

            if (segment != null) {
                boolean isPlaying = isExtraPlaying();

                // See if we are already playing this segment
                if (findSegment && isPlaying) {
                    // The running extra player is left untouched, so background audio carries on
                    // across chapters that continue it.
                    result = AudioLoadResult.ALREADY_PLAYING;
                } else {
                    // A playing extra player is released before a new one is made, so the
                    // controller never holds two.
                    if (isPlaying) releaseExtraAudio();
                    // Only the extra audio is loaded here; loadMainAudio handles the main audio.
                    if (segment.hasExtraAudio()) player = createExtraPlayer();
                    if (player != null) {
                        result = loadAudioSource(segment.getExtraAudioFile(), player);
                        // The prepared flag in config follows the load result. The extra timings
                        // are still set when loading failed.
                        setExtraAudioPrepared(result == AudioLoadResult.PREPARED);
                        getAudioController().setExtraTimings(segment.getExtraAudioFile().getTimings());
                    }
                }
            }
        }
        return result;
    }

    /**
     * With an audio file, a main player is created and loaded, and on success configureSegment
     * seeks to the start verse and plans any trailing silence. Without a file, a silence player
     * stands in for the segment's length, and the result is PREPARED regardless.
     */
    private AudioLoadResult loadMainAudio(Chapter chapter, AudioSegment segment) {
        MediaPlayer player = null;
        if (segment.hasAudioFile()) player = createMainPlayer();

        AudioLoadResult result;
        if (player != null) {
            result = loadAudioSource(segment.getAudioFile(), player);
            if (result != AudioLoadResult.PREPARED) {
                setMainAudioPrepared(false);
            } else {
                configureSegment(player, chapter, segment);
            }
        } else {
            // Used when the segment has no duration set. With a resource lasting D ms,
            // createPreparedPlayer seeks to D - 5000, so 5000 ms of silence remain.
            int duration = 5000;
            if (!segment.isDurationUnset()) duration = segment.getDuration();
            createPreparedPlayer(duration);
            result = AudioLoadResult.PREPARED;
            setMainAudioPrepared(true);
        }
        return result;
    }

    /**
     * Points the player at the file for the audio's source type, attaches its timings to the
     * controller, and prepares synchronously when a data source was set. An alternate file name
     * takes precedence over the normal one. The result is PREPARED, FILE_NOT_FOUND, IO_ERROR or
     * DOWNLOAD_NEEDED; it stays NONE for EXPANSION_FILE, unknown types, unreachable assets, or a
     * FOLDER file that is missing.
     */
    private AudioLoadResult loadAudioSource(AudioFile audioData, MediaPlayer player) {
        AudioLoadResult result = AudioLoadResult.NONE;
        Source source = getSource(audioData);
        String name;

        if (audioData.hasAlternateFile()) {
            name = audioData.getAlternateFileName();
        } else {
            name = audioData.getFileName();
        }
        // Cleared first, so the flag ends up true only when this call finds a DOWNLOAD or FCBH
        // file missing. startPlayback refuses to start while it is set.
        setDownloadNeeded(false);

        boolean prepare = false;
        switch (source.getType()) {
            case ASSETS:
                name = getAudioFileManager().getAssetPath(name);
                try {
                    AssetManager assets = getAssets();
                    if (assets != null) {
                        // openFd throws FileNotFoundException for a missing asset, and the catch
                        // below turns that into FILE_NOT_FOUND with an error message.
                        AssetFileDescriptor afd = assets.openFd(name);
                        player.setDataSource(afd.getFileDescriptor(),
                                afd.getStartOffset(),
                                afd.getLength());
                        // Closing the descriptor right after setDataSource is allowed, because the
                        // player keeps its own reference to the data.
                        afd.close();
                        prepare = true;
                    } else {
                        Log.e("Audio", "Could not access app assets to find audio file");
                    }
                } catch (FileNotFoundException ex) {
                    showErrorMessage("Failed to open audio file: " + ex.getMessage());
                    Log.e("Audio", "Failed to open audio file: " + ex.getMessage());
                    result = AudioLoadResult.FILE_NOT_FOUND;
                } catch (IOException ex) {
                    Log.e("Audio", "Error setting data source to " + name);
                    result = AudioLoadResult.IO_ERROR;
                }
                break;
            // Nothing is loaded for this type: prepare stays false and the result stays NONE.
            case EXPANSION_FILE:
                break;
            // A missing local folder file is not downloaded. showFileLink shows the file's link or
            // a not-found message, and the result stays NONE.
            case FOLDER: {
                String fullPath = getAudioFileManager().getAudioFilePath(getCurrentBook(), source, name);
                if (StringUtils.isNotEmpty(fullPath)) {
                    try {
                        player.setDataSource("file://" + fullPath);
                        prepare = true;
                    } catch (IOException ex) {
                        Log.e("Audio", "Error setting data source to " + fullPath);
                        result = AudioLoadResult.IO_ERROR;
                    }
                } else {
                    showFileLink(name);
                }
                break;
            }
            // Both downloadable types resolve the file through the audio file manager. A missing
            // file marks the download as needed and returns DOWNLOAD_NEEDED, which
            // updateAudioState uses to offer a download.
            case DOWNLOAD:
            case FCBH: {
                String path = getAudioFileManager().getAudioFilePath(getCurrentBook(), source, name);
                if (StringUtils.isNotEmpty(path)) {
                    try {
                        player.setDataSource("file://" + path);
                        prepare = true;
                    } catch (IOException ex) {
                        Log.e("Audio", "Error setting data source to " + path);
                        result = AudioLoadResult.IO_ERROR;
                    }
                } else {
                    setDownloadNeeded(true);
                    result = AudioLoadResult.DOWNLOAD_NEEDED;
                }
                break;
            }
            default:
                break;
        }

        // Timings are attached to the player whatever the outcome above, so verse lookup data is
        // in place before the file is prepared.
        getAudioController().setTimings(player, audioData.getTimings());

        if (prepare) {
            try {
                player.prepare();
                result = AudioLoadResult.PREPARED;
                // A fresh prepare clears the paused flag, so the next startPlayback posts the
                // started update rather than the resumed one.
                resumeAfterPause = false;
            } catch (IOException ex) {
                Log.e("Audio", "Failed to prepare audio file: " + ex.getMessage());
                showErrorMessage("Failed to prepare audio file");
                result = AudioLoadResult.IO_ERROR;
            }
        }
        return result;
    }

    /**
     * Adds a full-size pager with the given weight to the container and returns it.
     */
    private SwipeablePager createPager(LinearLayout container, float weight) {
        SwipeablePager pager = new SwipeablePager(getActivity());
        // The ID adds the container's current child count to a fixed base, so the pagers differ.
        // In two-pane mode the top pager gets base+0 and the bottom gets base+2, because the
        // divider is child 1.
        pager.setId(453543 + container.getChildCount());

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                weight);
        pager.setLayoutParams(rootParams);
        // Swiping follows the project setting; enterEditMode and exitEditMode switch it later for
        // the top pager.
        pager.setSwipeable(!getProject().isSwipeDisabled());
        container.addView(pager);
        return pager;
    }

    /**
     * The child fragment manager is used because the chapter pages are fragments nested inside
     * this fragment.
     */
    private ChapterPagerAdapter createAdapter(BookCollection bookCollection, int chapterCount) {
        return new ChapterPagerAdapter(getChildFragmentManager(), getProject(), bookCollection, chapterCount);
    }

    /**
     * Returns null when the segment has no main audio file, so callers such as updateAudioState
     * must check for null.
     */
    private Source getSource(AudioSegment segment) {
        Source source = null;
        if (segment.hasAudioFile()) source = getSource(segment.getAudioFile());
        return source;
    }

    /**
     * Method to return the current audio source.
     *
     * @param audioData: the audio file to find the source for
     * @return The audio source
     */
    final Source getSource(AudioFile audioData) {
        return getProject().getAudioSource(audioData);
    }

    /**
     * Verse-level navigation for books that are not full-screen. It pauses if playing, works out
     * the current position as a verse ID, and picks a target verse in the current segment. If
     * there is none, it moves to the previous or next chapter with audio and seeks there. Playback
     * resumes at the end only if it was running on entry.
     */
    private void navigateVerse(int direction, MediaPlayer player) {
        // 0: Rewind Chapter, 1: Rewind Verse, 2: Forward Verse, 3: Forward Chapter
        Chapter chapter = getCurrentChapter();
        AudioSegment segment = getSegment(chapter);
        VerseList verses = segment.getVerses();
        ReferenceFormat ref = getConfig().getReferenceFormat();
        Verse verse = null;
        String nextVerse = "";
        int verseIndex = -1;
        // With no current verse the index stays -1. So direction 1 yields -2 and finds no verse,
        // while direction 2 yields 0, the first verse.
        if (currentVerse != null) {
            verseIndex = segment.getVerses().indexOf(currentVerse);
        }
        String chapterId = chapter.getStartId();
        // A non-empty chapter start ID turns on the start-ID based rewind and ID normalisation
        // below.
        boolean isFmtObs = StringUtils.isNotEmpty(chapterId);
        // Captured before pausing, so the final startPlayback runs only when audio was playing on
        // entry.
        boolean isPlaying = player.isPlaying();
        if (isPlaying) pauseAudio();

        // Get the current verse ID
        String currentId = currentVerse == null ? chapterId : currentVerse.getId();

        // An ID with a separator is cut to the part before it. Otherwise, with a chapter start ID,
        // each pass replaces the ID with that of the verse found for it, trimmed at the separator.
        // A failed lookup empties the ID and ends the loop.
        if (StringUtils.hasSeparator(currentId)) {
            currentId = StringUtils.beforeSeparator(currentId);
        } else if (isFmtObs) {
            while (StringUtils.isNotEmpty(currentId) && !StringUtils.hasSeparator(currentId)) {
                Verse nextVerseObj = verses.findById(currentId);
                currentId = "";
                if (nextVerseObj != null) {
                    currentId = nextVerseObj.getId();
                }
                if (StringUtils.hasSeparator(currentId)) {
                    currentId = StringUtils.beforeSeparator(currentId);
                }
            }
        }

        switch (direction) {
            case 0:
                // Finds the start ID that covers the current verse. If the current verse is itself
                // that start, it steps back one verse and finds that verse's start, so repeated
                // presses walk back section by section. A start equal to the chapter start maps to
                // the first verse.
                if (isFmtObs) {
                    nextVerse = chapter.findStartId(currentId, ref);
                    if (StringUtils.isNotEmpty(nextVerse) && nextVerse.equals(currentId)) {
                        currentId = chapter.getPreviousVerseId(currentId);
                        if (StringUtils.isNotEmpty(currentId)) nextVerse = chapter.findStartId(currentId, ref);
                        else nextVerse = "";
                    }
                    if (StringUtils.isNotEmpty(nextVerse)) {
                        if (nextVerse.equals(chapterId)) {
                            verse = verses.getFirst();
                        } else {
                            verse = verses.findById(chapter.getPreviousVerseId(nextVerse));
                        }
                    }
                } else if (verseIndex > 0) {
                    verse = verses.getFirst();
                }
                break;
            case 1:
                verseIndex--;
                if (verseIndex >= 0) {
                    verse = verses.get(verseIndex);
                }
                break;
            case 2:
                // Get next verse by index:
                verseIndex++;
                // Moving past the last verse leaves verse null, which moves playback to the next
                // chapter below.
                if (verseIndex < verses.size()) {
                    verse = verses.get(verseIndex);
                }
                break;
            case 3:
                // Requires timings. With no current verse it goes to the first verse; otherwise to
                // the verse at the next start ID, and a failed lookup falls through to the next
                // chapter.
                if (segment.hasTimings()) {
                    if (currentVerse == null) {
                        verse = verses.getFirst();
                    } else {
                        nextVerse = chapter.findNextStartId(currentId, ref);
                        verse = verses.findById(nextVerse);
                    }
                }
                break;
            default:
                break;
        }
        // The old highlight is cleared before moving, whether the move stays in this chapter or
        // not.
        clearCurrentHighlight();
        if (verse != null) {
            playVerse(player, verse);
        } else {
            // No target in this chapter, so the current verse is dropped before switching
            // chapters.
            currentVerse = null;
            switch (direction) {
                case 0:
                    // playPreviousChapter(false) selects the chapter and reloads audio through
                    // updateAudioState without starting it. It returns null when there is no
                    // earlier chapter or that chapter has no audio.
                    chapter = playPreviousChapter(false);
                    if (chapter != null) {
                        segment = getSegment(chapter);
                        if (segment != null && segment.hasTimings()) {
                            verses = segment.getVerses();
                            // Lands on the last start section of the previous chapter: the first
                            // verse when that start is the chapter start, otherwise the verse
                            // whose ID comes before the start ID.
                            nextVerse = chapter.findLastStartId(ref);

                            // Jump to the beginning if no verse ID found
                            if (!StringUtils.isNotEmpty(nextVerse)) verse = verses.getFirst();
                            else {
                                if (nextVerse.equals(chapter.getStartId())) verse = verses.getFirst();
                                else verse = verses.findById(chapter.getPreviousVerseId(nextVerse));
                            }

                            // updateAudioState created a new main player, so the reference passed
                            // in is stale and must be fetched again before seeking.
                            player = getMainPlayer();
                            playVerse(player, verse);
                        }
                    }
                    break;
                case 1:
                    // Jump to the last verse of the previous chapter
                    chapter = playPreviousChapter(false);
                    if (chapter != null) {
                        segment = getSegment(chapter);
                        if (segment != null && segment.hasTimings()) {
                            verse = segment.getVerses().getLast();

                            player = getMainPlayer();
                            playVerse(player, verse);
                        }
                    }
                    break;

                case 2:
                case 3:
                    // Jump to the first verse of the next chapter
                    chapter = playNextChapter(false);
                    if (chapter != null) {
                        segment = getSegment(chapter);
                        if (segment != null && segment.hasTimings()) {
                            verses = segment.getVerses();
                            verse = verses.getFirst();

                            player = getMainPlayer();
                            playVerse(player, verse);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // After a chapter change this starts the newly loaded players, not the paused ones.
        if (isPlaying) startPlayback();
    }

    /**
     * Registers the player as the controller's main player; without a controller nothing is
     * registered.
     */
    private void attachPlayer(MediaPlayer player) {
        AudioController audio = getAudioController();
        if (audio != null) audio.setMainPlayer(player);
    }

    /**
     * Null-safe seek, so callers can pass a player that failed to load.
     */
    private void seekPlayer(MediaPlayer player, int position) {
        if (player != null) player.seekTo(position);
    }

    /**
     * Starts whichever of the main and extra players exist.
     */
    private void startPlayers(MediaPlayer player, MediaPlayer player2) {
        boolean hasMain = false;
        boolean hasExt = false;
        if (player != null) hasMain = true;
        if (player2 != null) hasExt = true;

        if (hasMain) {
            // The controller gets the main file's duration before anything starts.
            getAudioController().setDuration(player.getDuration());
        }
        if (hasMain && hasExt) {
            PlaybackState ps = getExtraPlaybackState();
            // If the extra audio is already playing, only the main player starts, so the extra
            // audio is not restarted. Otherwise the extra player starts now and PlaybackStartTask is
            // scheduled 1000 ms later; the main player is not started in that branch.
            switch (ps) {
                case PLAYING:
                    player.start();
                    break;
                default:
                    player2.start();
                    scheduleExtraStart(1000);
                    break;
            }
        } else if (hasMain) {
            player.start();
        } else if (hasExt) {
            player2.start();
        }
    }

    /**
     * Moves to another chapter of the same book without loading new main audio, so the running
     * main player keeps its file; this suits audio that spans chapters. It stops the monitor and
     * pauses. It adjusts the extra audio by the new chapter's segment mode, moves the pages with
     * the 1000 ms animation from updatePages, and, if it was playing, asks for a resume 2000 ms
     * later.
     */
    private void switchChapter(MediaPlayer player, Book book, int chapterNumber) {
        boolean isPlaying = getMainPlaybackState() == PlaybackState.PLAYING;
        stopPlaybackMonitor();
        if (player != null && player.isPlaying()) player.pause();
        Chapter chapter = book.getChapter(chapterNumber);
        if (chapter != null) {
            AudioSegment segment = chapter.getAudioSegment();
            // No segment means no background audio. CONTINUE_FROM_PREVIOUS keeps the current extra
            // audio running, PLAY_FILE swaps in the chapter's own extra file, and any other mode
            // releases it.
            if (segment == null) {
                releaseExtraAudio();
            } else {
                switch (segment.getMode()) {
                    case CONTINUE_FROM_PREVIOUS:
                        break;
                    case PLAY_FILE:
                        releaseExtraAudio();
                        loadExtraAudio(chapter);
                        break;
                    default:
                        releaseExtraAudio();
                        break;
                }
            }
            selectChapter(chapter);
            updatePages(true);
            if (isPlaying) postResumeAudio(2000);
        }
    }

    /**
     * Mark the main audio as prepared, seek to the start verse and add a silence player
     * when the segment lasts longer than the audio file.
     *
     * @param player The main player
     * @param chapter The current chapter
     * @param segment The current audio segment object
     */
    private void configureSegment(MediaPlayer player, final Chapter chapter,
                                  final AudioSegment segment) {
        // The prepared flag is set first because the player has already been prepared by
        // loadAudioSource.
        setMainAudioPrepared(true);

        seekToStart(chapter, segment, player);
        // Any silence left from an earlier segment is cleared, so it cannot follow this file.
        getAudioController().setSilencePlayer(null);
        getAudioController().setSilenceDuration(0);

        // Example: a 65000 ms segment over a 60000 ms file gives a 5000 ms wait, so a silence
        // player is created and the controller records 5000. handleAudioCompletion later swaps it
        // in, and swapInSilencePlayer prepares it.
        if (!segment.isDurationUnset()) {
            int duration = player.getDuration();
            int segmentDuration = segment.getDuration();
            int waitDuration = segmentDuration - duration;
            if (waitDuration > 0) {
                player = createSilencePlayer(waitDuration);
                getAudioController().setSilencePlayer(player);
                getAudioController().setSilenceDuration(waitDuration);
            }
        }
    }

    /**
     * A null verse skips the seek but still clears currentVerse; highlightVerse ignores null.
     */
    private void playVerse(MediaPlayer player, Verse verse) {
        if (verse != null) seekPlayer(player, verse.getStartTime());
        currentVerse = verse;
        highlightVerse(currentVerse, 2);
    }

    /**
     * Method to give the first view all of the space and shrink the second view.
     *
     * @param view    the first view
     * @param view2   the second view
     */
    private void maximizePane(View view, View view2) {
        // The top pane's current size is saved in paneSize first. The second view then gets weight
        // 0 and 1 px along the split axis (height in portrait, width in landscape), and the first
        // gets weight 1 so it takes the rest.
        paneSize = getTopPaneSize();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view2.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) view.getLayoutParams();

        params.weight = 0;
        params2.weight = 1;
        if (isPortrait()) {
            params.height = 1;
        } else {
            params.width = 1;
        }
        // Now switch
        view2.setLayoutParams(params);
        view.setLayoutParams(params2);
        updateDividerPosition();
    }

    /**
     * Remove an Android layout view listener (handles old and new API versions).
     *
     * @param view     the view to remove the listener from
     * @param listener the listener to remove
     */
    @SuppressLint("NewApi")
    public static void removeLayoutListener(final View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The listener removal method was renamed in API 16; the old name is used only below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Margins of 10% of the screen width on each side; on a 1080 px screen that is 108 px each.
     * The bottom margin starts at 100 px, and showOverlayText later sets it to 40. The view starts
     * empty and invisible.
     */
    private void createOverlayText(FrameLayout root) {
        overlayText = new TextView(getActivity());
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int horizontalMargin = (int) (getScreenWidth() * 0.10);
        int verticalMargin = 100;
        rootParams.setMargins(horizontalMargin, 0, horizontalMargin, verticalMargin);
        rootParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        overlayText.setLayoutParams(rootParams);
        overlayText.setGravity(Gravity.CENTER);
        overlayText.setPadding(20, 6, 20, 6);
        FontManager.INSTANCE.applyFont(getProject(), overlayText, "ui.selector.book", getActivity());
        overlayText.setText("");
        overlayText.setVisibility(View.INVISIBLE);
        root.addView(overlayText);
    }

    /**
     * Builds the standard bar: two one-pixel rule lines, then a centred horizontal row of
     * controls. audioBar refers to the whole container, so hiding the bar hides the lines as well.
     * The starting colours are later replaced by updateAudioBarColors.
     */
    private void createAudioBar(LinearLayout barContainer) {
        topLine = new View(getActivity());
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        topLine.setLayoutParams(barParams);
        topLine.setBackgroundColor(Color.parseColor("#e0e0e0"));
        barContainer.addView(topLine);

        bottomLine = new View(getActivity());
        LinearLayout.LayoutParams barParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        bottomLine.setLayoutParams(barParams2);
        bottomLine.setBackgroundColor(Color.parseColor("#c0c0c0"));
        barContainer.addView(bottomLine);

        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootParams.setMargins(0, 6, 0, 6);
        layout.setLayoutParams(rootParams);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        barContainer.addView(layout);
        audioBar = barContainer;
        createPlayerControls(layout);
    }

    /**
     * Recolours the pages on either side of the current one, which the pager keeps alive. Index
     * checks skip missing neighbours at the first and last page, and only visible fragments are
     * touched.
     */
    private void applyColorsToAdjacent(SwipeablePager pager) {
        if (pager == null) return;
        ChapterPagerAdapter adapter = (ChapterPagerAdapter) pager.getAdapter();
        int currentIndex = pager.getCurrentItem();
        if (currentIndex < adapter.getPageCount() - 1) {
            ChapterFragment chapterFragment = (ChapterFragment) adapter.getFragmentAt(pager, currentIndex + 1);
            if (chapterFragment != null && chapterFragment.isVisible()) chapterFragment.applyColors();
        }
        if (currentIndex > 0) {
            ChapterFragment chapterFragment = (ChapterFragment) adapter.getFragmentAt(pager, currentIndex - 1);
            if (chapterFragment != null && chapterFragment.isVisible()) chapterFragment.applyColors();
        }
    }

    /**
     * Sets the font size of the page at the given index if its fragment exists and is visible.
     */
    private void setFontSizeAt(SwipeablePager pager, int index, int fontSize) {
        ChapterPagerAdapter adapter = (ChapterPagerAdapter) pager.getAdapter();
        ChapterFragment chapterFragment = (ChapterFragment) adapter.getFragmentAt(pager, index);
        if (chapterFragment != null && chapterFragment.isVisible()) {
            chapterFragment.setFontSize(fontSize);
        }
    }

    /**
     * Prepares one pager: background, page transformer, action bar state, audio bar, adapter and
     * starting page. It then uses reflection on ViewPager's private mScroller field to install a
     * DurationScroller, so page change duration can be set. If reflection fails, the exception is
     * swallowed, the default scroller stays, and setScrollDuration has no effect on that pager.
     */
    private void setupPager(SwipeablePager pager, ChapterPagerAdapter adapter, Book book) {
        // Full-screen books in landscape get black behind the pages; otherwise the configured
        // background is used, with white when it cannot be parsed.
        if (book.isFullScreenBook() && isLandscape()) {
            pager.setBackgroundColor(Color.BLACK);
        } else {
            int defaultColor = Color.WHITE;
            pager.setBackgroundColor(DisplayUtils.parseColor(getConfig().getBackgroundColor(), defaultColor));
        }

        pageTransformer = createPageTransformer();
        if (pageTransformer != null) pager.setPageTransformer(false, pageTransformer);

        if (book.canHideActionBar()) {
            if (!isActionBarHidden() && book.isFullScreenBook()) hideActionBar();
        } else {
            showActionBar();
        }
        // Builds the audio bar on first use, so it must run before the adapter is attached and
        // before updateAudioState can find any controls.
        updateAudioBar();

        pager.setAdapter(adapter);
        // Jumps to the current chapter without animation, so opening the book does not visibly
        // scroll.
        pager.setCurrentItem(getPagerPosition(book), false);

        try {
            pagerField = ViewPager.class.getDeclaredField("mScroller");
            pagerField.setAccessible(true);
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            scroller = new DurationScroller(pager.getContext(), interpolator);
            resetScrollDuration();
            pagerField.set(pager, scroller);

        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ex) {
        }
    }

    /**
     * Move the waiting silence player into the main player slot and prepare it.
     *
     * @param controller The controller class instance
     */
    private void swapInSilencePlayer(AudioController controller) {
        // The pending position is read first and written back after the player swap, so it
        // survives setMainPlayer and setSilencePlayer(null).
        int position = controller.getPendingPosition();
        MediaPlayer player = controller.getSilencePlayer();
        attachCompletion(player);
        attachPlayer(player);
        controller.setSilencePlayer(null);
        controller.setPendingPosition(position);

        // The silence player is prepared asynchronously; MediaPreparedListener takes over once it
        // is ready.

        if (player != null) {
            // prepareAsync returns at once; playback of the silence continues in
            // MediaPreparedListener. Any exception here is ignored and the listener never fires.
            player.setOnPreparedListener(new MediaPreparedListener(this));
            try {
                player.prepareAsync();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Start a Chapter Load task.
     *
     * @param args   the chapter selection
     * @param folder the download folder
     */
    private void startDownloadTask(DownloadRequest args, String folder) {
        // Shows a progress dialog with the download message, then runs ChapterLoadTask with the
        // file URL and target folder. The task is kept in downloadTask so onDestroy can cancel it.
        String message = buildDownloadMessage(args);
        String url = args.getAudioFile().getUrl();
        showProgressDialog(getProject(), message, "ui.message-box");
        // The task refreshes the audio when the downloaded chapter is still the selected one.
        downloadTask = new ChapterLoadTask(this, args.getBook().getId(), args.getChapterNumber());
        downloadTask.execute(url, folder);
    }

    /**
     * Check the download status of the specified audio file.
     *
     * @param args The download request
     * @param autoQueue Auto Queue the file if needed
     */
    final void requestDownload(DownloadRequest args, boolean autoQueue) {
        // DOWNLOAD sources first rename the file to its download file name (this changes the
        // AudioFile) and then queue it. FCBH sources queue directly when the URL is resolved, and
        // otherwise resolve it in the background first. Other source types are ignored.
        AudioFile audioData = args.getAudioFile();
        Source source = getSource(audioData);
        switch (source.getType()) {
            case DOWNLOAD:
                audioData.setFileName(getAudioFileManager().getDownloadFileName(source, audioData.getFileName()));
                queueAudioDownload(args, autoQueue);
                break;
            case FCBH:
                if (audioData.isUrlResolved()) {
                    queueAudioDownload(args, autoQueue);
                } else {
                    fetchInBackground(source, args, autoQueue);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Enqueue a download task
     *
     * @param downloads The collection of chapters and segments to download
     */
    private void enqueueDownloads(DownloadList downloads) {
        // Adds the requests to the shared queue; nothing starts until startNextDownload takes one
        // out.
        DownloadQueue queue = ScriptureState.INSTANCE.getDownloadQueue();
        if (queue != null) queue.addDownloads(downloads);
    }

    /**
     * Setup a 1-pane page layout
     *
     * @param book The book to display
     * @param container The Linear Layout that holds the panes
     */
    private void setupSinglePane(Book book, LinearLayout container) {
        // One pager with full weight, fed from the first book collection.
        topPager = createPager(container, 1.0f);

        BookCollection collection = getProject().getBookCollections().get(0);
        int chapterCount = getChapterCount(book);
        topAdapter = createAdapter(collection, chapterCount);
        setupPager(topPager, topAdapter, book);
        listenTopPager();
    }

    /**
     * Setup a 2-pane page layout
     *
     * @param book1 The book to display on the top
     * @param book2 The book to display on the bottom
     * @param container The Linear Layout that holds the panes
     */
    private void setupSplitPanes(Book book1, Book book2, LinearLayout container) {
        // Top Pager
        topPager = createPager(container, 0.5f);
        // In portrait, 12 px of padding on each side of the divider keeps page content away from
        // the handle.
        if (isPortrait()) topPager.setPadding(0, 0, 0, 12);
        int width;
        int height;
        // Divider
        divider = new View(getActivity());
        // The divider is 3 px thick across the container: full width and 3 px high in portrait, 3
        // px wide and full height in landscape.
        width = isPortrait() ? FrameLayout.LayoutParams.MATCH_PARENT : 3;
        height = !isPortrait() ? FrameLayout.LayoutParams.MATCH_PARENT : 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, height);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(Color.LTGRAY);
        container.addView(divider);

        // Pane layout
        createDividerHandle();

        // Bottom Pager
        bottomPager = createPager(container, 0.5f);
        if (isPortrait()) bottomPager.setPadding(0, 12, 0, 0);

        // The handle can only be placed once sizes are measured, so a global layout listener on
        // the frame handles that.
        ViewTreeObserver vto = pagerFrame.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new GlobalLayoutListener(this));

        // The top pane shows the first collection and the bottom pane the second; each pager gets
        // its own adapter and page listener.
        BookCollection collection = getFirstCollection();
        int chapterCount = getChapterCount(book1);
        topAdapter = createAdapter(collection, chapterCount);
        setupPager(topPager, topAdapter, book1);
        listenTopPager();

        collection = getSecondCollection();
        chapterCount = getChapterCount(book2);
        bottomAdapter = createAdapter(collection, chapterCount);
        setupPager(bottomPager, bottomAdapter, book2);
        listenBottomPager();
    }

    /**
     * Splits the chapter's text into audio phrases, with the configured phrase-end characters and
     * the segment's phrase settings. showOverlayText runs it once, when the verses have no phrases
     * yet.
     */
    private void splitAudio(Book book, Chapter chapter, AudioSegment segment) {
        String chars = getConfig().getFeatures().getValue("audio-phrase-end-chars");
        PhraseSplitterParams parms = new PhraseSplitterParams();
        parms.setPhraseEndChars(chars);
        parms.setBook(book);
        parms.setProject(getProject());
        parms.setAudioMode(true);
        parms.setPhraseSettings(segment.getVerses().getPhraseSettings());
        PhraseSplitter splitter = new PhraseSplitter(parms, getConfig().getReferenceFormat());
        splitter.split(book, chapter);
    }

    /**
     * Show the verse text in the overlay
     *
     * @param book The current book
     * @param chapter The current chapter
     * @param segment The current audio segment
     * @param verse The current audio verse
     */
    private void showOverlayText(Book book, Chapter chapter, AudioSegment segment, Verse verse) {
        // Nothing happens until the overlay view exists. Empty verse text hides the overlay rather
        // than showing a blank box.
        if (overlayText != null) {
            if (!segment.getVerses().hasPhrases()) splitAudio(book, chapter, segment);
            String text = verse.getText();
            if (StringUtils.isNotEmpty(text)) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlayText.getLayoutParams();
                // Lowers the bottom margin to 40 px; requestLayout is needed for the new margin to
                // take effect.
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 40);
                overlayText.setVisibility(View.VISIBLE);
                overlayText.setText(text);
                overlayText.requestLayout();
            } else {
                clearOverlayText();
            }
        }
    }

    /**
     * Seeks only when the segment has timings; otherwise the player stays at position 0.
     */
    private void seekToStart(Chapter chapter, AudioSegment segment, MediaPlayer player) {
        if (segment.hasTimings()) {
            Project project = this.getProject();
            Verse verse = segment.getVerses().getLast();
            // A zero-length last verse is stretched to the end of the file so time lookups can
            // match its tail. For example, start and end 58000 with a 61000 ms file become 58000
            // to 61000.
            if (verse.getStartTime() == verse.getEndTime()) {
                verse.setEndTime(player.getDuration());
            }
            Verse startVerse = null;
            // A project start verse takes precedence. Otherwise, with whole-book audio, playback
            // starts at this chapter's first verse inside the single book file.
            if (project.hasStartVerse()) {
                startVerse = segment.getVerses().findByVerseRef(project.getStartVerse());
            } else if (Book.isWholeBookAudio(getBook())) {
                startVerse = segment.getVerses().findByChapter(chapter.getNumber());
            }
            if (startVerse != null) {
                seekPlayer(player, startVerse.getStartTime());
            }
        }
    }

    private void fetchInBackground(final Source source, final DownloadRequest args,
                                   final boolean autoStart) {
        // The source key is passed first and the callback second; the loading dialog appears only
        // for auto-start requests.
        com.faithcomesbyhearing.dbt.g.a(source.getKey());
        if (autoStart) {
            showLoadingDialog();
        }
        com.faithcomesbyhearing.dbt.g.a(new AudioLocationCallback(this, args, autoStart));
    }

    /**
     * The project's chapter list for a book can differ from the book's own list, which
     * getPagerPosition allows for.
     */
    private List<Chapter> getChapters(Book book) {
        return getProject().getChapters(book);
    }

    /**
     * Method to return the audio segment for the given chapter of the book.
     *
     * @param chapter: the chapter to find the segment for
     * @return The audio segment (if available, otherwise null)
     */
    final AudioSegment getSegment(Chapter chapter) {
        // A null book gives no segment instead of failing.
        Book book = getBook();
        return book != null ? book.getAudioSegment(chapter) : null;
    }

    /**
     * Chapter-level navigation for full-screen books, where one segment's timings can span
     * chapters. The segment is read before switching, so findByChapter looks up the new chapter's
     * first verse inside the same timing list. At the end, a playing player resumes after 2000 ms
     * when a verse was picked, or at once otherwise. When not playing, the highlight comes back
     * after 1500 ms.
     */
    private void navigateChapter(int direction, MediaPlayer player) {
        // 0: Rewind Chapter, 1: Rewind Verse, 2: Forward Verse, 3: Forward Chapter
        Book book = getBook();
        Chapter chapter = getCurrentChapter();
        Verse verse;
        AudioSegment segment = getSegment(chapter);
        int verseIndex = -1;
        if (currentVerse != null && segment != null) {
            verseIndex = segment.getVerses().indexOf(currentVerse);
        }
        int chapterNumber = chapter.getNumber();
        // Null-safe here, so navigation still works when no main player is loaded.
        boolean isPlaying = player != null && player.isPlaying();
        if (isPlaying) pauseAudio();
        clearCurrentHighlight();
        boolean highlight = false;
        switch (direction) {
            case 0:
                chapter = getPreviousChapter();
                if (chapter != null) {
                    int newNumber = chapter.getNumber();
                    switchChapter(player, book, newNumber);
                    if (segment == null || !segment.hasTimings()) {
                        highlight = false;
                    } else {
                        verse = segment.getVerses().findByChapter(newNumber);
                        if (verse != null) {
                            seekPlayer(player, verse.getStartTime());
                            currentVerse = verse;
                            highlight = true;
                        } else {
                            highlight = false;
                        }
                    }
                }
                break;
            case 1:
                // Jump to the previous verse
                verseIndex--;
                if (verseIndex >= 0) {
                    if (segment != null && segment.hasTimings()) {
                        verse = segment.getVerses().get(verseIndex);
                        // The verse ID is read as a number and compared with the chapter number.
                        // When it differs, the verse lies in another chapter and the view switches
                        // before seeking.
                        int newNumber = StringUtils.toInt(verse.getId());
                        if (newNumber == chapterNumber) {
                            // Same chapter, so playVerse seeks and highlights at once and no
                            // delayed restore is needed.
                            playVerse(player, verse);
                        } else {
                            switchChapter(player, book, newNumber);
                            seekPlayer(player, verse.getStartTime());
                            currentVerse = verse;
                            highlight = true;
                        }
                    }
                }
                break;
            case 2:
                if (segment != null && segment.hasTimings()) {
                    verseIndex++;
                    if (verseIndex < segment.getVerses().size()) {
                        verse = segment.getVerses().get(verseIndex);
                        int newNumber = StringUtils.toInt(verse.getId());
                        if (newNumber == chapterNumber) {
                            playVerse(player, verse);
                        } else {
                            switchChapter(player, book, newNumber);
                            seekPlayer(player, verse.getStartTime());
                            currentVerse = verse;
                            highlight = true;
                        }
                    }
                }
                break;
            case 3:
                // Jump to the first verse of the next chapter
                chapter = getNextChapter();
                if (chapter != null) {
                    int newNumber = chapter.getNumber();
                    switchChapter(player, book, newNumber);
                    if (segment != null && segment.hasTimings()) {
                        verse = segment.getVerses().findByChapter(newNumber);
                        if (verse != null) {
                            seekPlayer(player, verse.getStartTime());
                            currentVerse = verse;
                            highlight = true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        if (isPlaying) {
            if (highlight) {
                postResumeAudio(2000);
            } else {
                startPlayback();
            }
        } else if (highlight) {
            postRestoreHighlight(1500);
        }
    }

    /**
     * Completion of the main player leads to PlaybackCompletionListener; a null player is skipped.
     */
    private void attachCompletion(MediaPlayer player) {
        if (player != null) {
            player.setOnCompletionListener(createCompletionListener());
        }
    }

    /**
     * The bar goes inside the pager frame at the bottom, so it floats over the pages. The top bar
     * and the verse overlay are added to the frame after it, and the reserved bar container is
     * turned black.
     */
    private void createOverlayAudioBar(LinearLayout barContainer) {
        // The controls are placed over the pages in the pager frame
        LinearLayout layout = new LinearLayout(getActivity());
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootParams.setMargins(0, 0, 0, 0);
        rootParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layout.setLayoutParams(rootParams);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(2, 8, 2, 8);
        pagerFrame.addView(layout);
        audioBar = layout;
        createTopBar();
        createOverlayText(pagerFrame);
        barContainer.setBackgroundColor(Color.BLACK);
        createOverlayControls(layout);
    }

    /**
     * Method to update the animation transition.
     */
    private void updateTransition(PlaybackState playState) {
        // Landscape whole-book audio fades pages while playing and slides them over while paused;
        // everything else uses the plain slide.
        if (pageTransformer != null) {
            PageAnimation animation = PageAnimation.SLIDE;
            if (isLandscape() && Book.isWholeBookAudio(getBook())) {
                if (playState == PlaybackState.PLAYING) {
                    animation = PageAnimation.FADE;
                } else {
                    animation = PageAnimation.SLIDE_OVER;
                }
            }
            pageTransformer.setAnimation(animation);
        }
    }

    /**
     * Method to queue an audio download request
     *
     * @param args      the download parameters
     * @param autoStart automatically start the download process
     */
    private void queueAudioDownload(DownloadRequest args, boolean autoStart) {
        String notificationTitle, notificationDescription;
        AudioFile audioData = args.getAudioFile();
        String url = audioData.getUrl();
        if (!getDownloadTracker().contains(url)) {
            getDownloadTracker().add(url);
            Source source = getSource(audioData);
            String path = getAudioFileManager().getDownloadFolder(source);
            String name = audioData.getFileName();
            String fullName = "file://" + path + "/" + name;
            Log.i("AB-Audio", "Download audio file: " + name);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            FileHelper.createFolder(path);
            request.setDestinationUri(Uri.parse(fullName));
            notificationTitle = buildDownloadMessage(args);
            notificationDescription = getString(getActivity().getApplicationInfo().labelRes);
            request.setTitle(notificationTitle);
            request.setDescription(notificationDescription);
            DownloadManager manager = getDownloadManager();
            long downloadID = manager.enqueue(request);
            getConfig().setDownloadId(downloadID);
            if (autoStart) {
                startDownloadTask(args, path);
            }
        }
    }

    /**
     * Each new extra player gets the extra completion listener and becomes the controller's extra
     * player.
     */
    private MediaPlayer createExtraPlayer() {
        MediaPlayer player = new MediaPlayer();
        attachExtraCompletion(player);
        AudioController audio = getAudioController();
        if (audio != null) audio.setExtraPlayer(player);
        return player;
    }

    private MediaPlayer.OnCompletionListener createCompletionListener() {
        return new PlaybackCompletionListener(this);
    }

    private MediaPlayer.OnCompletionListener createExtraCompletionListener() {
        return new ExtraAudioCompletionListener(this);
    }

    /**
     * Builds the top overlay strip: an optional back button, then the book name in the
     * book-selector font.
     */
    private void createTopBar() {
        LinearLayout layout = new LinearLayout(getActivity());
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootParams.setMargins(0, 0, 0, 0);
        rootParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layout.setLayoutParams(rootParams);
        layout.setPadding(2, 8, 2, 8);
        pagerFrame.addView(layout);
        audioBarTop = layout;
        if (getProject().hasBackButton()) {
            backButton = createButton(R.drawable.abc_ic_ab_back_mtrl_am_alpha, 1, 0, LinearLayout.LayoutParams.MATCH_PARENT);
            backButton.setPadding(30, 6, 0, 6);
            audioBarTop.addView(backButton);
            backButton.setOnClickListener(new BackButtonClickListener(this));
        }

        bookNameText = new TextView(getActivity());
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bookNameText.setLayoutParams(itemParams);
        bookNameText.setPadding(30, 6, 20, 6);
        FontManager.INSTANCE.applyFont(getProject(), bookNameText, "ui.selector.book", getActivity());
        bookNameText.setVisibility(View.VISIBLE);
        updateBookName();
        audioBarTop.addView(bookNameText);
    }

    /**
     * Without a book the name is blank.
     */
    private void updateBookName() {
        if (bookNameText != null) {
            String bookName = getBook() != null ? getBook().getName() : "";
            bookNameText.setText(bookName);
        }
    }

    /**
     * Play and pause sit in adjacent slots; setPlaybackState shows only one of them.
     */
    private void createPlayButton() {
        playButton = createButton(R.drawable.ic_action_playback_play_dark, 14, 10);
        playButton.setOnClickListener(new PlayButtonClickListener(this));
    }

    private void createPauseButton() {
        pauseButton = createButton(R.drawable.ic_action_playback_pause_dark, 12, 12);
        pauseButton.setOnClickListener(new PauseButtonClickListener(this));
    }

    private ImageButton createFullscreenButton() {
        fullscreenButton = createButton(R.drawable.ic_fullscreen_white, 0, 10);
        fullscreenButton.setOnClickListener(new FullscreenButtonClickListener(this));
        return fullscreenButton;
    }

    private ImageButton createExitFullscreenButton() {
        exitFullscreenButton = createButton(R.drawable.ic_fullscreen_exit_white, 0, 10);
        exitFullscreenButton.setOnClickListener(new ExitFullscreenButtonClickListener(this));
        return exitFullscreenButton;
    }

    /**
     * Decides between the overlay bar and the standard bar; true only for whole-book audio in
     * landscape.
     */
    private boolean useOverlayAudioBar() {
        return isLandscape() && Book.isWholeBookAudio(getBook());
    }

    /**
     * Method to start the main and extra players.
     */
    private void startAllPlayers() {
        // Starts both players with the main and extra coordination of startPlayers.
        startPlayers(getMainPlayer(), getExtraPlayer());
    }

    /**
     * Method to release the main audio.
     */
    private void releaseMainAudio() {
        // The main player is released and its prepared flag cleared together, so the flag never
        // refers to a released player.
        getAudioController().releaseMainPlayer();
        getConfig().setMainAudioPrepared(false);
    }

    final void releaseExtraAudio() {
        getAudioController().releaseExtraPlayer();
    }

    /**
     * new Handler() binds to the calling thread's looper, so these helpers must be called from a
     * thread with one, the UI thread here. The update runs 100 ms later.
     */
    private void postPausedUpdate() {
        new Handler().postDelayed(new PausedUpdateRunnable(this), 100);
    }

    private void postResumedUpdate() {
        new Handler().postDelayed(new StartedUpdateRunnable(this), 100);
    }

    private void postStartedUpdate() {
        new Handler().postDelayed(new StartedUpdateRunnable(this), 100);
    }

    /**
     * Chapter buttons are always shown; verse rewind and forward are shown only when the segment
     * has timings.
     */
    private void updateNavigationButtons() {
        AudioSegment segment = getSegment(getCurrentChapter());
        if (segment == null || !segment.hasTimings()) {
            setButtonVisible(prevChapterButton, true);
            setButtonVisible(nextChapterButton, true);
            setButtonVisible(forwardButton, false);
            setButtonVisible(rewindButton, false);
        } else {
            setButtonVisible(prevChapterButton, true);
            setButtonVisible(nextChapterButton, true);
            setButtonVisible(forwardButton, true);
            setButtonVisible(rewindButton, true);
        }
    }

    /**
     * Only with the feature on does a call-state listener get registered. Each call creates a new
     * listener and keeps the latest in phoneStateListener, which unregisterPhoneListener removes.
     */
    private void registerPhoneListener() {
        // Register the PhoneStateListener to detect phone call state changes
        boolean usePauseOnCall = getConfig().hasFeature("audio-pause-on-phone-call");

        if (usePauseOnCall) {
            phoneStateListener = new CallStateListener(this);
            TelephonyManager telephonyManager
                    = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Method to unregister the phone call state listener.
     */
    private void unregisterPhoneListener() {
        // Passing LISTEN_NONE stops all call-state callbacks for that listener.
        if (phoneStateListener != null) {
            TelephonyManager telephonyManager
                    = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Method to handle the end of the main audio.
     */
    final void handleAudioCompletion() {
        // Called when the main audio ends; it picks one of three paths.
        AudioController controller = getAudioController();

        // Determine if a silence player is waiting to take over
        boolean silencePending = controller != null ? controller.hasSilencePlayer() : false;

        // A pending silence player plays next, to fill the segment's remaining time.
        if (silencePending) {
            swapInSilencePlayer(controller);
        } else if (!isLastChapter()) {
            // See if we can jump to the next chapter:
            stopPlaybackMonitor();
            clearOverlayText();
            // Auto-advance moves to the next chapter with audio and starts playback; otherwise the
            // state becomes PAUSED.
            if (getProject().isAutoAdvance(getBook())) playNextChapter(true);
            else setPlaybackState(PlaybackState.PAUSED);
        } else {
            // On the last chapter, fade out the extra audio if it is still playing
            boolean finished = false;
            // On the last chapter, still-playing extra audio fades over 2000 ms, and
            // VolumeFadeTask later calls finishAudio; with nothing playing it finishes at once.
            if (isExtraPlaying()) {
                scheduleFadeOut(2000);
            } else {
                finished = true;
            }
            if (finished) finishAudio();
        }
    }

    /**
     * Once nothing is left playing, the monitor stops, the state becomes PAUSED and the extra
     * audio is released. Moving on to the next book also needs swiping between books and the
     * audio-goto-next-book feature. VolumeFadeTask calls this after the fade-out.
     */
    final void finishAudio() {
        // Book advance only happens with both swiping between books and the audio-goto-next-book
        // feature on.
        stopPlaybackMonitor();
        setPlaybackState(PlaybackState.PAUSED);
        clearOverlayText();
        releaseExtraAudio();
        // Go to the next book on last chapter
        if (isSwipeBetweenBooks() && getConfig().hasFeature("audio-goto-next-book")) {
            playNextBook(true);
        }
    }

    final void handleExtraAudioCompletion() {
    }

    /**
     * False when there is no extra player.
     */
    private boolean isExtraPlaying() {
        MediaPlayer player = getExtraPlayer();
        return player != null && player.isPlaying();
    }

    /**
     * Compares by reference with the last chapter of the project's list; an empty or missing list
     * counts as not last.
     */
    private boolean isLastChapter() {
        Chapter chapter = getCurrentChapter();
        List<Chapter> chapters = getChapters(getBook());
        return chapters != null && !chapters.isEmpty() && chapter == chapters.get(chapters.size() - 1);
    }

    private boolean isSwipeBetweenBooks() {
        return swipeBetweenBooks;
    }

    /**
     * Method to return the next book.
     *
     * @return The next book (if available, otherwise null)
     */
    private Book getNextBook() {
        // Returns the book after the current one in its collection, or null at the end.
        Book nextBook = null;
        BookCollection bookCollection = getProject().getBookCollection(getBook());
        int index = bookCollection.indexOf(getBook());
        if (index < bookCollection.getBooks().size() - 1) {
            nextBook = bookCollection.getBooks().get(index + 1);
        }
        return nextBook;
    }

    /**
     * Changes the page only; the audio is not reloaded.
     */
    final void goToPreviousChapter() {
        Chapter chapter = getPreviousChapter();
        if (chapter != null) {
            selectChapter(chapter);
            updatePages(true);
        }
    }

    /**
     * The book setting "portrait" or "landscape" locks orientation, any other value unlocks it,
     * and a missing setting leaves it unchanged.
     */
    private void applyOrientationLock() {
        Book book = getBook();
        if (book != null) {
            String setting = book.getSettings().getValue("lock-orientation");
            if (setting != null) {
                if (setting.equalsIgnoreCase("portrait")) {
                    lockPortrait();
                } else if (setting.equalsIgnoreCase("landscape")) {
                    lockLandscape();
                } else {
                    unlockOrientation();
                }
            }
        }
    }

    /**
     * Both handles are added to the pager frame over the panes. The outer one uses the action
     * bar's top colour, which Color.parseColor rejects with an exception if it is not a colour
     * string.
     */
    private void createDividerHandle() {
        topDivider = new View(getActivity());
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
                isPortrait() ? 90 : 24, !isPortrait() ? 90 : 24);
        topDivider.setLayoutParams(barParams);
        String topColor = getConfig().getStyleValue("ui.bar.action", "color-top");
        topDivider.setBackgroundColor(Color.parseColor(topColor));
        pagerFrame.addView(topDivider);

        bottomDivider = new View(getActivity());
        FrameLayout.LayoutParams barParams2 = new FrameLayout.LayoutParams(
                isPortrait() ? 60 : 4, !isPortrait() ? 60 : 4);
        bottomDivider.setLayoutParams(barParams2);
        bottomDivider.setBackgroundColor(Color.LTGRAY);
        pagerFrame.addView(bottomDivider);
        View.OnTouchListener touchListener = createDividerTouchListener();
        topDivider.setOnTouchListener(touchListener);
        bottomDivider.setOnTouchListener(touchListener);
    }

    /**
     * The split position is the top pager's measured height in portrait or width in landscape,
     * from the last layout pass.
     */
    final void updateDividerPosition() {
        int newSize = isPortrait() ? topPager.getMeasuredHeight() : topPager.getMeasuredWidth();
        positionDivider(newSize);
    }

    private View.OnTouchListener createDividerTouchListener() {
        return new DividerTouchListener(this);
    }

    final boolean isResizing() {
        return false;
    }

    final int getTopPaneSize() {
        return isPortrait() ? topPager.getMeasuredHeight() : topPager.getMeasuredWidth();
    }

    /**
     * Under 30 px along the split axis counts as collapsed.
     */
    final boolean isBottomPaneCollapsed() {
        return isPortrait() && bottomPager.getMeasuredHeight() < 30 ||
                isLandscape() && bottomPager.getMeasuredWidth() < 30;
    }

    final boolean isTopPaneCollapsed() {
        return isPortrait() && topPager.getMeasuredHeight() < 30 ||
                isLandscape() && topPager.getMeasuredWidth() < 30;
    }

    /**
     * The bottom pane takes the whole space; the top pane's old size is kept in paneSize.
     */
    final void collapseTopPane() {
        maximizePane(bottomPager, topPager);
    }

    /**
     * Weight 1 lets the bottom pane fill whatever the fixed-size top pane leaves.
     */
    private void expandBottomPane() {
        LinearLayout.LayoutParams pagerParams =
                (LinearLayout.LayoutParams) bottomPager.getLayoutParams();
        pagerParams.weight = 1;
        bottomPager.setLayoutParams(pagerParams);
        updateDividerPosition();
    }

    private void listenTopPager() {
        topPager.setOnPageChangeListener(new TopPageChangeListener(this));
    }

    private void listenBottomPager() {
        bottomPager.setOnPageChangeListener(new BottomPageChangeListener(this));
    }

    /**
     * Page transformers need API 14 or later; below it null is returned and setupPager skips the
     * transformer.
     */
    private AnimationPageTransformer createPageTransformer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new AnimationPageTransformer(PageAnimation.SLIDE) : null;
    }

    /**
     * When swiping between books, the project's current book is read on every call. Otherwise the
     * first result is cached, so the fragment stays on its own book for its lifetime.
     */
    final Book getBook() {
        if (isSwipeBetweenBooks()) {
            return getCurrentBook();
        } else {
            if (currentBook == null) currentBook = getCurrentBook();
            return currentBook;
        }
    }

    /**
     * The second pane shows the book with the same ID in the second collection; null when either
     * is missing.
     */
    final Book getSecondBook() {
        Book book2 = null;
        Book firstBook = getBook();
        if (firstBook != null) {
            BookCollection collection = getSecondCollection();
            if (collection != null) {
                book2 = collection.getBook(firstBook.getId());
            }
        }
        return book2;
    }

    private BookCollection getFirstCollection() {
        return getProject().getBookCollections().size() > 0 ? getProject().getBookCollections().get(0) : null;
    }

    final BookCollection getSecondCollection() {
        return getProject().getBookCollections().size() > 1 ? getProject().getBookCollections().get(1) : null;
    }

    final boolean isMainPlaying() {
        PlaybackState ps = getMainPlaybackState();
        return ps == PlaybackState.PLAYING;
    }

    final ChapterFragment getTopChapterFragment() {
        return topAdapter != null ? topAdapter.getCurrentFragment() : null;
    }

    final ChapterFragment getBottomChapterFragment() {
        return bottomAdapter != null ? bottomAdapter.getCurrentFragment() : null;
    }

    /**
     * Positions are in milliseconds across the whole book. With continuous audio, chapter 3 at
     * 12000 ms and no offset gives 2000 + 12000 = 14000; otherwise the chapter start time is
     * added. Progress scales by the seek bar maximum of 2000, so 14000 of a 700000 ms book gives
     * 40. Without a player, the bar shows the chapter's start time.
     */
    final void updateSeekBar() {
        Book book = getBook();
        if (seekBar != null && book != null) {
            Chapter chapter = getCurrentChapter();
            int position = 0;
            int chapterNumber = 0;
            if (chapter != null) chapterNumber = chapter.getNumber();

            MediaPlayer player = getMainPlayer();
            if (player != null) {
                position = player.getCurrentPosition() + getAudioController().getPositionOffset();
                if (book.hasContinuousAudio()) position = ((chapterNumber - 1) * 1000) + position;
                else position = book.getChapterStartTime(chapterNumber) + position;
            } else {
                position = book.getChapterStartTime(chapterNumber);
            }
            int duration = book.getDuration();
            int progress = (int) ((double) position / duration * seekBar.getMax());
            seekBar.setProgress(progress);
            if (timeText != null) {
                String text = formatTime(position) +
                        " / " + formatTime(duration);
                timeText.setText(text);
            }
        }
    }

    /**
     * Create the main media player object.
     *
     * @return the new player
     */
    private MediaPlayer createMainPlayer() {
        // The main player gets the completion listener and is registered with the controller
        // before any data source is set.
        MediaPlayer player = new MediaPlayer();
        attachCompletion(player);
        attachPlayer(player);
        return player;
    }

    /**
     * Method to return the number of chapters for the book.
     *
     * @param book: the book to find the number of chapters for
     * @return The number of chapters
     */
    private int getChapterCount(Book book) {
        // A missing chapter list counts as zero chapters.
        List<Chapter> chapters = getChapters(book);
        return chapters != null ? chapters.size() : 0;
    }

    /**
     * Attach a completion listener to the extra player.
     *
     * @param player the player to attach the event to
     */
    private void attachExtraCompletion(MediaPlayer player) {
        // Completion of the extra player leads to ExtraAudioCompletionListener.
        if (player != null) {
            player.setOnCompletionListener(createExtraCompletionListener());
        }
    }

    /**
     * Create the player controls.
     *
     * @param linearLayout layout
     */
    private void createPlayerControls(LinearLayout linearLayout) {
        // Left to right: previous chapter, rewind, pause, play, forward, next chapter. The four
        // navigation buttons go through the listener classes to navigate with codes 0 to 3.
        createPlayButton();
        createPauseButton();
        prevChapterButton = createButton(R.drawable.ic_action_playback_prev_dark, 0, 1);
        rewindButton = createButton(R.drawable.ic_action_playback_rew_dark, 4, 4);
        forwardButton = createButton(R.drawable.ic_action_playback_forw_dark, 4, 4);
        nextChapterButton = createButton(R.drawable.ic_action_playback_next_dark, 1, 0);

        linearLayout.addView(prevChapterButton);
        linearLayout.addView(rewindButton);
        linearLayout.addView(pauseButton);
        linearLayout.addView(playButton);
        linearLayout.addView(forwardButton);
        linearLayout.addView(nextChapterButton);

        //Add listeners for the buttons
        prevChapterButton.setOnClickListener(new PrevButtonClickListener(this));

        rewindButton.setOnClickListener(new RewindClickListener(this));

        forwardButton.setOnClickListener(new ForwardClickListener(this));

        nextChapterButton.setOnClickListener(new NextButtonClickListener(this));
    }

    /**
     * Only the project's current chapter changes; callers follow with updatePages to move the
     * pagers.
     */
    final void selectChapter(Chapter chapter) {
        getProject().setCurrentChapter(chapter);
    }

    /**
     * Method to return the next chapter.
     *
     * @return The next chapter (if available, otherwise null)
     */
    private Chapter getNextChapter() {
        // From an introduction the first chapter comes next; from the last chapter the result is
        // null.
        Chapter chapter = null;
        List<Chapter> chapters = getChapters(getBook());
        if (chapters != null) {
            Chapter currentChapter = getCurrentChapter();
            if (currentChapter != null) {
                if (currentChapter.isIntroduction()) {
                    if (chapters.size() > 0) {
                        chapter = chapters.get(0);
                    }
                } else {
                    int index = chapters.indexOf(getCurrentChapter());
                    if (index < chapters.size() - 1) {
                        chapter = chapters.get(index + 1);
                    }
                }
            }
        }
        return chapter;
    }

    /**
     * Null for an introduction, for the first chapter, or when the chapter list is missing.
     */
    private Chapter getPreviousChapter() {
        Chapter chapter = null;
        Chapter currentChapter = getCurrentChapter();
        if (currentChapter != null && !currentChapter.isIntroduction()) {
            // Get the list of chapters if any
            List<Chapter> chapters = getChapters(getBook());
            if (chapters != null) {
                int index = chapters.indexOf(currentChapter);
                if (index > 0) {
                    chapter = chapters.get(index - 1);
                }
            }
        }
        return chapter;
    }

    /**
     * Undoes prepareAudioThread: the screen may turn off, call monitoring stops, and the progress
     * runnable is told to stop.
     */
    private void stopPlaybackMonitor() {
        if (rootView != null) rootView.setKeepScreenOn(false);

        // Unregister the PhoneStateListener
        unregisterPhoneListener();
        if (playbackRunnable != null) playbackRunnable.stop();
    }

    /**
     * Method to check the elapsed playback time and take necessary action when the verse changes.
     */
    final void checkPlaybackPosition() {
        // Get the playback time:
        MediaPlayer player = getMainPlayer();
        if (player != null && player.isPlaying()) {
            Book book = getBook();
            Chapter chapter = getCurrentChapter();
            AudioSegment segment = getSegment(chapter);
            if (segment.hasTimings()) {
                int position = player.getCurrentPosition() + getAudioController().getPositionOffset();
                Verse verse = segment.getVerses().findAtTime(position);
                if (verse != null) {
                    if (verse != currentVerse) {
                        clearCurrentHighlight();
                        showOverlayText(book, chapter, segment, verse);
                        if (book.hasContinuousAudio()) {
                            int newNumber = verse.getChapterNumber();
                            int oldNumber = chapter.getNumber();
                            if (newNumber != oldNumber) {
                                // Make sure we keep up to date with the chapter
                                if (getProject().isContinuousPlay(book)) {
                                    switchChapter(player, book, newNumber);
                                } else {
                                    player.pause();
                                }
                            } else {
                                // Highlight the matching verse for the chapter
                                highlightVerse(verse, 1);
                            }
                        } else {
                            // Highlight the matching verse
                            highlightVerse(verse, 1);
                        }
                        currentVerse = verse;
                    }
                } else {
                    clearCurrentHighlight();
                    currentVerse = null;
                }
            }
        }
    }

    /**
     * Clear any text from the verse overlay, if any
     */
    private void clearOverlayText() {
        // Hides as well as empties, so no blank box stays over the pages.
        if (overlayText != null) {
            overlayText.setText("");
            overlayText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the normal page change duration after the 1000 ms used by updatePages.
     */
    private void resetScrollDuration() {
        this.setScrollDuration(DurationScroller.DEFAULT_DURATION);
    }

    /**
     * Method to check the stored download preference
     */
    private boolean isAutoDownload() {
        // Off unless the user ticked the box in the download dialog.
        return getPreferences().getBoolean("audio-auto-download", false);
    }

    /**
     * Asks whether to download, with a checkbox for auto-download. On API 10 and below the
     * checkbox text is set white. The message font is applied after show because the message view
     * can only be found in the shown dialog.
     */
    private void showDownloadDialog() {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Typeface msgFace = FontManager.INSTANCE.getTypeface(getActivity(), getProject(), "ui.message-box");
        setDialogTitle(builder, getLocalizedString("Audio_Download_Title"));

        builder.setMessage(getLocalizedString("Audio_Download_Confirm"));

        LinearLayout checkBoxLayout = new LinearLayout(activity);
        autoDownloadBox = new CheckBox(activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            autoDownloadBox.setTextColor(getResources().getColor(R.color.white));
        }
        autoDownloadBox.setText(getLocalizedString("Audio_Download_Auto"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.setMargins(dpToPx(10), dpToPx(8), dpToPx(4), dpToPx(4));
        autoDownloadBox.setLayoutParams(lp);
        autoDownloadBox.setOnClickListener(new CheckBoxClickListener(this));
        checkBoxLayout.addView(autoDownloadBox);
        builder.setView(checkBoxLayout);

        builder.setPositiveButton(getLocalizedString("Button_Yes"), new ConfirmClickListener(this));
        builder.setNegativeButton(getLocalizedString("Button_No"), new DismissClickListener(this));

        AlertDialog dialog = builder.create();
        applyDialogStyle(dialog);
        dialog.show();
        TextView alertMessage = (TextView) dialog.findViewById(android.R.id.message);
        if (alertMessage != null) {
            FontManager.INSTANCE.applyFont(getProject(), alertMessage, "ui.message-box", msgFace);
        }
        FontManager.INSTANCE.applyFont(getProject(), autoDownloadBox, "ui.message-box", msgFace);
    }

    /**
     * When online, prefetches the next chapter's main audio if it is not stored locally. autoQueue
     * is false, so no progress dialog appears.
     */
    private void downloadNextChapter() {
        if (isOnline()) {
            AudioSegment segment = getSegment(getNextChapter());
            if (segment != null) {
                Source source = getSource(segment);
                String audio = segment.getAudioFile().getFileName();
                String path = getAudioFileManager().getAudioFilePath(getBook(), source, audio);
                if (StringUtils.isEmpty(path)) {
                    DownloadRequest dlArgs;
                    dlArgs = new DownloadRequest(getBook(), segment.getChapterNumber(), segment.getAudioFile());
                    requestDownload(dlArgs, false);
                }
            }
        }
    }

    /**
     * Download the whole book or the current chapter.
     */
    final void downloadAudioFiles() {
        // Whole-book audio downloads every file of the book; otherwise only the current chapter.
        if (Book.isWholeBookAudio(getBook())) {
            downloadBook();
        } else {
            downloadCurrentChapter();
        }
    }

    /**
     * Download the current chapter.
     */
    private void downloadCurrentChapter() {
        // autoStart is true, so a progress dialog follows the download.
        boolean autoStart = true;
        AudioSegment segment = getSegment(getCurrentChapter());
        DownloadRequest dlArgs;
        dlArgs = new DownloadRequest(getBook(), segment.getChapterNumber(), segment.getAudioFile());
        requestDownload(dlArgs, autoStart);
    }

    /**
     * Download the entire book.
     */
    private void downloadBook() {
        // Queues the main and extra files of every segment in one list, then starts only the
        // first; handleDownload chains the rest.
        Book book = getBook();
        DownloadList downloads = new DownloadList();
        for (AudioSegment segment : book.getAudioSegments()) {
            if (segment.hasAudioFile()) {
                downloads.add(book, segment.getChapterNumber(), segment.getAudioFile());
            }
            if (segment.hasExtraAudio()) {
                downloads.add(book, segment.getChapterNumber(), segment.getExtraAudioFile());
            }
        }
        enqueueDownloads(downloads);
        startNextDownload();
    }

    /**
     * Check the current download queue and start the next task
     */
    final void startNextDownload() {
        // Dispatch the next queued download
        DownloadQueue queue = ScriptureState.INSTANCE.getDownloadQueue();
        // Takes one request and starts it with a progress dialog; an empty or missing queue does
        // nothing.
        if (queue != null) {
            DownloadRequest args = queue.nextRequest();
            if (args != null) requestDownload(args, true);
        }
    }

    /**
     * A finished download leaves the tracker, and the next queued download starts.
     */
    @Override
    public void handleDownload(String uri) {
        // Removing the URL from the tracker lets it be requested again; the next queued file
        // starts, so the queue drains one at a time.
        getDownloadTracker().remove(uri);
        startNextDownload();
    }

    /**
     * Written by loadAudioSource through setDownloadNeeded.
     */
    final boolean isDownloadNeeded() {
        return getConfig().getLocalSettings().getBoolean("audio-download-needed", false);
    }

    final boolean isAudioPlaybackEnabled() {
        return getConfig().isAudioPlaybackEnabled();
    }

    final boolean isAudioDownloadEnabled() {
        return getConfig().isAudioDownloadEnabled();
    }

    /**
     * Method to return the total number of pages for this book.
     *
     * @return int: the book's total page count
     */
    private int getPageCount(Book book) {
        // Computed once and cached: chapters plus one for an introduction. For example, 16
        // chapters with an introduction give 17.
        if (cachedPageCount < 0) {
            cachedPageCount = this.getChapterCount(book);
            if (book.hasIntroduction()) {
                cachedPageCount++;
            }
        }
        return cachedPageCount;
    }

    /**
     * Get the book ID that was loaded from the arguments (for the main view)
     *
     * @return the book ID of the main book
     */
    public String getBookId() {
        // While swiping between books the current book's ID is returned, not the one the fragment
        // was created with.
        String id;
        if (isSwipeBetweenBooks()) id = getCurrentBook().getId();
        else id = bookId;
        return id;
    }

    /**
     * Create the controls for the audio bar shown over the pages.
     *
     * @param linearLayout layout
     */
    private void createOverlayControls(LinearLayout linearLayout) {
        // Overlay controls: play and pause, a seek bar taking the remaining width with 2000 steps,
        // the time text and the two full-screen buttons.
        createPlayButton();
        createPauseButton();

        playButton.setPadding(20, 6, 12, 6);
        pauseButton.setPadding(20, 6, 12, 6);
        linearLayout.addView(playButton);
        linearLayout.addView(pauseButton);

        seekBar = new SeekBar(getActivity());
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT);
        seekParams.weight = 1;
        seekParams.setMargins(0, 0, 0, 0);
        seekBar.setLayoutParams(seekParams);
        seekBar.setPadding(12, 6, 12, 6);
        seekBar.setMax(2000);
        seekBar.setOnSeekBarChangeListener((new SeekBarChangeListener(this)));
        linearLayout.addView(seekBar);

        timeText = new TextView(getActivity());
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timeParams.setMargins(0, 0, 0, 0);
        timeText.setLayoutParams(timeParams);
        timeText.setPadding(20, 6, 24, 6);
        timeText.setTextColor(Color.WHITE);
        linearLayout.addView(timeText);

        linearLayout.addView(createFullscreenButton());
        linearLayout.addView(createExitFullscreenButton());
    }

    /**
     * Method to position the two pane divider.
     *
     * @param value The integer value from the onTouch handler
     */
    private void positionDivider(int value) {
        // Centres both handles on the split. Portrait example: frame 1080 wide, handle 90x24 at
        // value 800 gives x = 540 - 45 = 495 and y = 800 - 12 = 788. The inner 60x4 handle then
        // sits at x = 495 + 45 - 30 = 510 and y = 788 + 12 - 2 = 798. requestLayout applies the
        // new margins.
        FrameLayout.LayoutParams outerParams = (FrameLayout.LayoutParams) topDivider.getLayoutParams();
        FrameLayout.LayoutParams innerParams = (FrameLayout.LayoutParams) bottomDivider.getLayoutParams();
        int x, y;
        if (isPortrait()) {
            x = pagerFrame.getMeasuredWidth() / 2 - topDivider.getMeasuredWidth() / 2;
            y = value - topDivider.getMeasuredHeight() / 2;
        } else {
            x = value - topDivider.getMeasuredWidth() / 2;
            y = pagerFrame.getMeasuredHeight() / 2 - topDivider.getMeasuredHeight() / 2;
        }
        outerParams.setMargins(x, y, 0, 0);
        innerParams.setMargins(x + topDivider.getMeasuredWidth() / 2 - bottomDivider.getMeasuredWidth() / 2,
                y + topDivider.getMeasuredHeight() / 2 - bottomDivider.getMeasuredHeight() / 2, 0, 0);
        topDivider.requestLayout();
        bottomDivider.requestLayout();
    }

    /**
     * Move the pagers to the current chapter.
     *
     * @param animate Animate the page change
     */
    final void updatePages(boolean animate) {
        // Does nothing before the top pager exists. With animation the page change takes 1000 ms;
        // that duration stays until resetScrollDuration runs. updatingPages is true only while
        // these setCurrentItem calls run. The activity's listener is told the book after both
        // pagers move.
        if (topPager != null) {
            if (animate) setScrollDuration(1000);
            updatingPages = true;
            Book book = getBook();
            int topPosition = getPagerPosition(book);
            topPager.setCurrentItem(topPosition, animate);
            if (bottomPager != null) {
                Book book2 = getSecondBook();
                int position2 = getPagerPosition(book2);
                bottomPager.setCurrentItem(position2, animate);
            }
            updatingPages = false;
            audioListener.onBookChanged(book);
        }
    }

    /**
     * Update the audio button colors to match the selected theme.
     *
     * @param isLight Set when the light theme is active
     */
    private void updateButtonImages(boolean isLight) {
        // Light themes get the light icon set and dark themes the dark one; buttons that were
        // never created are skipped.
        int imageID;
        if (pauseButton != null) {
            imageID = isLight ?
                    R.drawable.ic_action_playback_pause_light :
                    R.drawable.ic_action_playback_pause_dark;
            pauseButton.setImageResource(imageID);
        }
        if (playButton != null) {
            imageID = isLight ?
                    R.drawable.ic_action_playback_play_light :
                    R.drawable.ic_action_playback_play_dark;
            playButton.setImageResource(imageID);
        }
        if (prevChapterButton != null) {
            imageID = isLight ?
                    R.drawable.ic_action_playback_prev_light :
                    R.drawable.ic_action_playback_prev_dark;
            prevChapterButton.setImageResource(imageID);
        }
        if (rewindButton != null) {
            imageID = isLight ?
                    R.drawable.ic_action_playback_rew_light :
                    R.drawable.ic_action_playback_rew_dark;
            rewindButton.setImageResource(imageID);
        }
        if (forwardButton != null) {
            imageID = isLight ?
                    R.drawable.ic_action_playback_forw_light :
                    R.drawable.ic_action_playback_forw_dark;
            forwardButton.setImageResource(imageID);
        }
        if (nextChapterButton != null) {
            imageID = isLight ?
                    R.drawable.ic_action_playback_next_light :
                    R.drawable.ic_action_playback_next_dark;
            nextChapterButton.setImageResource(imageID);
        }
    }

    /**
     * Method to resize the pane (top in portrait orientation, left in landscape orientation).
     *
     * @param value The integer value from the onTouch handler
     * @return true if the resize was successful
     */
    final boolean resizePane(int value) {
        // Portrait resizes the top pane's height and landscape the left pane's width.
        return isPortrait() ? resizeHeight(value) : resizeWidth(value);
    }

    /**
     * Method to return the book item with the specified ID.
     *
     * @param bookId: the book ID to find
     * @return The book data object (if available, otherwise null)
     */
    private Book selectBook(String bookId) {
        // Makes the book the project's current book, loads it if needed and prepares it. Returns
        // null when there is no first collection.
        Book book = null;
        BookCollection books = getFirstCollection();
        if (books != null) {
            book = books.getBook(bookId);
            getProject().setCurrentBook(book);
            if (!book.isLoaded()) {
                ScriptureState.INSTANCE.loadBook(book);
            }
            getProject().prepareBook(book);
        }
        return book;
    }

    /**
     * Method to jump to the next chapter.
     *
     * @param startPlayback automatically resume playback
     */
    private Chapter playNextChapter(boolean startPlayback) {
        // Only a chapter with audio is selected, loaded and optionally started; otherwise nothing
        // changes and null is returned.
        Chapter chapter = getNextChapter();
        if (chapter != null) {
            if (chapter.hasAudio()) {
                selectChapter(chapter);
                updatePages(true);
                updateAudioState();
                if (startPlayback) startPlayback();
            } else {
                chapter = null;
            }
        }
        return chapter;
    }

    final boolean resizeHeight(int value) {
        boolean result = true;
        // The value is clamped to 0 up to the container size minus the divider; for a 1600 px
        // container and 3 px divider, -20 becomes 0 and 1700 becomes 1597.
        value = Math.min(Math.max(0, value), pagerContainer.getMeasuredHeight() - divider.getMeasuredHeight());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topPager.getLayoutParams();
        // When the bottom pane is already zero high, growing the top pane is refused and false
        // returned.
        if (bottomPager.getMeasuredHeight() < 1 && value > params.height) {
            result = false;
        } else {
            if (value >= 0) {
                // A fixed height with weight 0 pins the top pane, and expandBottomPane lets the
                // bottom take the rest.
                params.height = value;
                params.weight = 0;
            }
            expandBottomPane();
            topPager.setLayoutParams(params);
            positionDivider(params.height);
        }
        return result;
    }

    /**
     * Looks up the fragment's bookId in the second collection, then loads and prepares that book;
     * null when there is no second collection.
     */
    private Book getSecondPaneBook(String bookId) {
        Book book = null;
        BookCollection books = getSecondCollection();
        if (books != null) {
            // Select the specified book
            book = books.getBook(this.bookId);
            if (!book.isLoaded()) {
                ScriptureState.INSTANCE.loadBook(book);
            }
            getProject().prepareBook(book);
        }
        return book;
    }

    /**
     * Method to jump to the next book.
     * @param startPlayback automatically resume playback
     */
    private void playNextBook(boolean startPlayback) {
        // Moves on only when the next book's first chapter has audio; the book is prepared before
        // its chapter list is read.
        Book nextBook = getNextBook();
        if (nextBook != null) {
            getProject().prepareBook(nextBook);
            List<Chapter> chapters = getChapters(nextBook);
            if (chapters != null && !chapters.isEmpty()) {
                Chapter chapter = chapters.get(0);
                if (chapter.hasAudio()) {
                    getProject().setCurrentBook(nextBook);
                    selectChapter(chapter);
                    updatePages(true);
                    updateAudioState();
                    if (startPlayback) startPlayback();
                }
            }
        }
    }

    final boolean resizeWidth(int value) {
        boolean result = true;
        // Same clamp as resizeHeight along the width: for a 1920 px container and 3 px divider the
        // range is 0 to 1917.
        value = Math.min(Math.max(0, value), pagerContainer.getMeasuredWidth() - divider.getMeasuredWidth());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topPager.getLayoutParams();
        if (bottomPager.getMeasuredWidth() < 1 && value > params.width) {
            result = false;
        } else {
            if (value >= 0) {
                params.width = value;
                params.weight = 0;
            }
            expandBottomPane();
            topPager.setLayoutParams(params);
            positionDivider(params.width);
        }
        return result;
    }

    final int identity(int value) {
        return value;
    }

    /**
     * Method to play the previous chapter.
     * @param startPlayback automatically resume playback
     */
    private Chapter playPreviousChapter(boolean startPlayback) {
        // Mirrors playNextChapter: a chapter without audio gives null and nothing changes.
        Chapter chapter = getPreviousChapter();
        if (chapter != null) {
            if (chapter.hasAudio()) {
                selectChapter(chapter);
                updatePages(true);
                updateAudioState();
                if (startPlayback) startPlayback();
            } else {
                chapter = null;
            }
        }
        return chapter;
    }

    /**
     * Show the external link for an audio file, or a not-found message if there is none
     *
     * @param fileName name of the file
     */
    private void showFileLink(String fileName) {
        // When a URL template exists, %filename% is replaced by the file name and the result
        // shown; otherwise the localized not-found message appears.
        String name = StringUtils.getFileName(fileName);
        String uri = getAudioFileManager().getFileUrlTemplate();
        if (StringUtils.isNotEmpty(uri)) {
            uri = uri.replaceAll("%filename%", name);
            showInfoMessage(uri);
        } else {
            showErrorMessage(getLocalizedString("Audio_File_Not_Found"));
        }
    }

    private String formatTime(int time) {
        return StringUtils.formatDuration(time);
    }

    /**
     * Store whether a download is needed
     *
     * @param state The new download state
     */
    private void setDownloadNeeded(boolean state) {
        // Kept in local settings, so isDownloadNeeded reads the same flag.
        getConfig().getLocalSettings().setBoolean("audio-download-needed", state);
    }

    /**
     * Prepares a silence player and seeks so that exactly the requested silence remains. For
     * example, a 60000 ms resource with 25000 requested seeks to 35000. A request longer than the
     * resource gives offset 0 and plays it all. On failure the player is released, and null is
     * registered as the main player.
     */
    private MediaPlayer createPreparedPlayer(int silenceDuration) {
        MediaPlayer player = createSilencePlayer(silenceDuration);
        attachCompletion(player);
        if (player != null) {
            if (player != null) {
                try {
                    player.prepare();
                    int duration = player.getDuration();
                    int startOffset = duration - silenceDuration;
                    startOffset = Math.max(0, startOffset);
                    if (startOffset > 0 && startOffset < duration) seekPlayer(player, startOffset);
                } catch (Exception ex) {
                    player.release();
                    player = null;
                }
            }
        }
        attachPlayer(player);
        return player;
    }


    private void setMainAudioPrepared(boolean state) {
        getConfig().setMainAudioPrepared(state);
    }

    /**
     * Returns null, with the player released, when the raw resource cannot be used as a data
     * source.
     */
    private MediaPlayer createSilencePlayer(int duration) {
        // Create a new player and load the silence audio with either a 10-second or a 1-minute duration
        MediaPlayer player = new MediaPlayer();
        boolean success = false;
        int rsrcID = getSilenceResource(duration);
        AssetFileDescriptor afd = getActivity().getResources().openRawResourceFd(rsrcID);
        if (afd != null) {
            try {
                player.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(),
                        afd.getLength());
                success = true;
            } catch (Exception ex) {
            }
            try {
                afd.close();
            } catch (Exception ex) {
            }
        }
        if (!success) {
            player.release();
            player = null;
        }
        return player;
    }

    private void setExtraAudioPrepared(boolean state) {
        getConfig().setExtraAudioPrepared(state);
    }

    /**
     * Look up the resource ID for the selected duration
     *
     * @param duration the silence duration in milliseconds
     * @return the audio resource ID to use
     */
    private int getSilenceResource(int duration) {
        // The shorter resource serves waits up to 10000 ms; 10001 ms and above use the longer one.
        return duration > 10000 ? R.raw.silence_1min : R.raw.silence_10sec;
    }

    /**
     * Method to run the delayed start task after the given time
     *
     * @param duration milliseconds to wait
     */
    private void scheduleExtraStart(int duration) {
        // Each call creates its own timer thread; PlaybackStartTask runs there, not on the UI
        // thread.
        Timer timer = new Timer();
        timer.schedule(new PlaybackStartTask(this), duration);
    }

    /**
     * Method to schedule the repeating fade task over the given time
     *
     * @param duration milliseconds the fade lasts
     */
    private void scheduleFadeOut(int duration) {
        // The total time is split into the controller's fade steps: if it returns 20, 2000 ms
        // gives a 100 ms period. The timer is a daemon thread and is passed to the task.
        Timer timer = new Timer(true);
        TimerTask fadeTask = new VolumeFadeTask(this, timer);
        duration = duration / getAudioController().getFadeSteps();
        timer.schedule(fadeTask, duration, duration);
    }

    /**
     * Indices outside the adapter range are ignored; only a visible page reloads its illustration.
     */
    private void refreshTopPage(int index) {
        if (index >= 0 && index < topAdapter.getPageCount()) {
            ChapterFragment chapterFragment = (ChapterFragment) topAdapter.getFragmentAt(topPager, index);
            if (chapterFragment != null && chapterFragment.isVisible()) chapterFragment.refreshIllustration();
        }
    }

    /**
     * Method to resume the audio after a given time interval.
     *
     * @param delay the delay in milliseconds
     */
    private void postResumeAudio(int delay) {
        // Runs on the handler created with the fragment, so the resume happens on that thread.
        handler.postDelayed(new ResumeAudioRunnable(this), delay);
    }

    /**
     * Method to restore the verse highlight after a given time interval.
     *
     * @param delay the delay in milliseconds
     */
    private void postRestoreHighlight(int delay) {
        handler.postDelayed(new RestoreHighlightRunnable(this), delay);
    }

    /**
     * Method to update the smooth scroller duration.
     *
     * @param duration the new duration
     */
    private void setScrollDuration(final int duration) {
        // Has no effect until setupPager has installed a scroller.
        if (scroller != null) scroller.setDuration(duration);
    }

    /**
     * Return the ViewPager position for the book.
     * @param book the current book
     * @return the page index
     */
    public int getPagerPosition(Book book) {
        // NOTE: Could get null chapter here
        return getPagerPosition(book, getCurrentChapter());
    }

    /**
     * Return the ViewPager position for the book and chapter.
     *
     * @param book the current book
     * @param currentChapter the selected chapter
     * @return the ViewPager position
     */
    public int getPagerPosition(Book book, Chapter currentChapter) {
        // Counts the chapter's page: its own index when the project list matches the book's,
        // otherwise its place in the filtered list, plus one for an introduction. While swiping
        // between books the book's section index is added. Right-to-left layouts mirror the
        // result; for 10 chapters with an introduction, chapter index 2 gives 3, then 11 - 3 - 1 =
        // 7.
        int position = 0;
        if (currentChapter != null) {
            if (!currentChapter.isIntroduction()) {
                List<Chapter> chapters = getChapters(book);
                if (chapters != null) {
                    if (chapters.size() == book.getChapters().size()) {
                        position = currentChapter.getIndex();
                    } else {
                        position = chapters.indexOf(currentChapter);
                    }
                }
                if (book.hasIntroduction()) {
                    position++;
                }
            }
        }
        if (isSwipeBetweenBooks()) {
            BookCollection collection = getProject().getBookCollection(book);
            position += collection.getSectionIndex(book);
            if (getConfig().isRightToLeft()) {
                position = collection.getSectionCount() - position - 1;
            }
        } else if (getConfig().isRightToLeft()) {
            // Mirrors pagers for RTL order
            position = getPageCount(book) - position - 1;
        }
        return position;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater  the layout inflater
     * @param container the parent view
     * @param savedInstanceState the last saved instance
     * @return View view
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // Without a loaded project the empty layout is returned and no pagers are built.
        View view = null;

        // Load the R.layout.fragment_book View for the book content and return the rootView

        view = inflater.inflate(R.layout.fragment_book, container, false);
        rootView = view;
        if (!isProjectLoaded()) {
            return view;
        }

        swipeBetweenBooks = getConfig().hasFeature("book-swipe-between-books");

        // Setup the Book view using the book ID that was passed to us.
        bookId = getArguments().getString(ARG_BOOK_ID);

        Book book = selectBook(bookId);
        // Swiping between books needs every book of the first collection loaded up front.
        if (swipeBetweenBooks) {
            for (Book each : getFirstCollection().getBooks()) {
                ScriptureState.INSTANCE.ensureLoaded(each);
            }
        }

        applyOrientationLock();

        // Get the pager container views
        pagerFrame = (FrameLayout) view.findViewById(R.id.pagerFrame);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.pagerContainer);
        int orientation = isPortrait() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
        linearLayout.setOrientation(orientation);
        pagerContainer = linearLayout;

        // TWO_PANE pairs the book with its counterpart from the second collection; every other
        // mode shows one pane.
        switch (getConfig().getLayoutMode()) {
            case TWO_PANE:
                Book secondBook = getSecondPaneBook(bookId);
                setupSplitPanes(book, secondBook, linearLayout);
                break;
            default:
                setupSinglePane(book, linearLayout);
                break;
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity must implement both listener interfaces; if not, the cast fails and is
        // rethrown with a message naming the missing one.
        super.onAttach(activity);
        try {
            pageListener = (ViewPager.OnPageChangeListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPageChangeListener");
        }

        try {
            audioListener = (PlaybackListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnAudioEventListener");
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons give up their space in the row.
     */
    public void setButtonVisible(ImageButton button, boolean show) {
        if (button != null) {
            button.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Scrolls the other pane to the verse scrolled to in the pane of the collection collectionId.
     */
    public void updatePassage(final String verseTag, final String collectionId) {
        // Posts to the main looper after 100 ms, so it can be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new ScrollRunnable(this, collectionId, verseTag), 100);
    }

    /**
     * Only the top pane's page receives inserted text.
     */
    public void insertMarker(String text, boolean append) {
        ChapterFragment fragment = getTopChapterFragment();
        if (fragment != null) fragment.insertText(text, append);
    }

    /**
     * Changes only the neighbours of the current page; setFontSize handles the current page, and
     * refresh calls both.
     */
    public void applyFontSize(SwipeablePager pager, int value) {
        if ( pager == null ) return;
        ChapterPagerAdapter adapter = (ChapterPagerAdapter) pager.getAdapter();
        int currentIndex = pager.getCurrentItem();
        if (currentIndex > 0) setFontSizeAt(pager, currentIndex - 1, value);
        if (currentIndex < adapter.getPageCount() - 1) {
            setFontSizeAt(pager, currentIndex + 1, value);
        }
    }

    /**
     * The state is normalised first: with no players it is always OFF, and OFF with players
     * becomes PAUSED. PLAYING shows pause; in overlay mode it hides the top strip when full screen
     * and slides the bars away after 2500 ms. OFF hides both bars, and PAUSED shows them with play
     * and the navigation buttons. The seek bar is refreshed at the end.
     */
    public void setPlaybackState(PlaybackState playback) {
        AudioController controller = getAudioController();
        boolean hasPlayers = controller != null ? controller.hasPlayers() : false;
        if (!hasPlayers) playback = PlaybackState.OFF;
        else if (playback == PlaybackState.OFF)
            playback = PlaybackState.PAUSED;

        if (controller != null) controller.setState(playback);

        if (audioBar != null) {
            switch (playback) {
                case PLAYING:
                    setButtonVisible(pauseButton, true);
                    setButtonVisible(playButton, false);
                    if (!useOverlayAudioBar()) {
                        audioBar.setVisibility(View.VISIBLE);
                        updateNavigationButtons();
                        audioBarHidden = false;
                    } else {
                        if (audioBarTop != null) {
                            updateBookName();
                            if (isFullScreen()) {
                                audioBarTop.clearAnimation();
                                audioBarTop.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (isAudioBarShown()) {
                            animateBars(PlaybackState.PLAYING, 2500);
                        }
                    }
                    break;
                case OFF:
                    audioBar.setVisibility(View.GONE);
                    if (audioBarTop != null) {
                        audioBarTop.setVisibility(View.GONE);
                    }
                    break;
                case PAUSED:
                    audioBar.setVisibility(View.VISIBLE);
                    audioBar.clearAnimation();
                    audioBarHidden = false;
                    if (audioBarTop != null) {
                        audioBarTop.clearAnimation();
                        updateBookName();
                        if (isFullScreen()) {
                            audioBarTop.setVisibility(View.INVISIBLE);
                        } else {
                            audioBarTop.setVisibility(View.VISIBLE);
                        }
                    }
                    setButtonVisible(pauseButton, false);
                    setButtonVisible(playButton, true);
                    updateNavigationButtons();
                    break;
                default:
                    break;
            }
            if (useOverlayAudioBar()) {
                boolean hide = !isFullScreen();
                setButtonVisible(fullscreenButton, hide);
                setButtonVisible(exitFullscreenButton, !hide);
                audioBar.requestLayout();
            }

            updateSeekBar();
        }
    }

    /**
     * Slides the bottom bar down by its height, and the top strip up unless full screen, over 1500
     * ms after the delay. Fill-after keeps them off-screen while the views stay VISIBLE.
     */
    public void animateBars(PlaybackState status, int delay) {
        if (seekBar != null && audioBar != null) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, audioBar.getHeight());
            animation.setDuration(1500);
            animation.setStartOffset(delay);
            animation.setFillAfter(true);
            if (audioBarTop != null && !isFullScreen()) {
                TranslateAnimation animTop = new TranslateAnimation(0, 0, 0, -audioBarTop.getHeight());
                animTop.setDuration(1500);
                animTop.setStartOffset(delay);
                animTop.setFillAfter(true);
                audioBarTop.clearAnimation();
                audioBarTop.startAnimation(animTop);
            }
            audioBar.clearAnimation();
            audioBar.startAnimation(animation);
            audioBarHidden = true;
        }
    }

    /**
     * An empty colour with offset 0 removes the verse colour; the overlay text is cleared even
     * when the verse is null.
     */
    public void clearVerseHighlight(Verse verse) {
        if (verse != null) {
            ChapterFragment fragment = getTopChapterFragment();
            if (fragment != null) fragment.colorVerse(verse.getId(), "", 0);
        }
        clearOverlayText();
    }

    /**
     * The audio bar's height is passed as the page's bottom offset while the bar is shown, and 0
     * otherwise.
     */
    public void highlightVerse(Verse verse, int checkOffset) {
        if (verse != null) {
            ChapterFragment fragment = getTopChapterFragment();
            if (fragment != null) {
                String color = getConfig().getStyleValue("highlighting", "background-color");
                fragment.setBottomOffset(isAudioBarShown() ? audioBar.getMeasuredHeight() : 0);
                fragment.colorVerse(verse.getId(), color, checkOffset);
            }
        }
    }

    /**
     * commit writes synchronously, so the setting is stored before the dialog continues.
     */
    protected void saveAutoDownload(boolean shouldAutoDownload) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("audio-auto-download", shouldAutoDownload);
        editor.commit();
    }

    /**
     * The top page shows its editor, and swiping is off until exitEditMode.
     */
    public void enterEditMode() {
        // Edit mode applies to the top pane only.
        ChapterFragment fragment = getTopChapterFragment();
        if (fragment != null) fragment.showEditor();
        topPager.setSwipeable(false);
    }

    public void exitEditMode() {
        ChapterFragment fragment = getTopChapterFragment();
        if (fragment != null) fragment.showWebView();
        topPager.setSwipeable(true);
    }

    /**
     * Null when no top page exists.
     */
    public EditHistory getEditHistory() {
        EditHistory history = null;
        ChapterFragment fragment = getTopChapterFragment();
        if (fragment != null) history = fragment.getEditorHelper();
        return history;
    }

    /**
     * Moves the pagers to the current chapter of the same book, without animation.
     */
    public void updateChapter() {
        // Moves without animation, unlike chapter changes made from audio.
        updatePages(false);
    }

    /**
     * The bottom pane is checked only when the top has no open popup.
     */
    public boolean hasOpenPopup() {
        boolean result = false;
        ChapterFragment fragment = getTopChapterFragment();
        if (fragment != null) result = fragment.isPopupShowing();
        if ( !result ) {
            fragment = getBottomChapterFragment();
            if (fragment != null) result = fragment.isPopupShowing();
        }
        return result;
    }

    public void closePopup() {
        ChapterFragment fragment = getTopChapterFragment();
        if (fragment != null) fragment.dismissPopup();
        fragment = getBottomChapterFragment();
        if (fragment != null) fragment.dismissPopup();
    }

    /**
     * Applies the configured font size to the shown pages and their neighbours.
     */
    public void refresh() {
        // The current pages get the size through setFontSize and their neighbours through
        // applyFontSize.
        int fontSize = getConfig().getFontSize();
        setFontSize(fontSize);
        applyFontSize(topPager, fontSize);
        applyFontSize(bottomPager, fontSize);
    }

    /**
     * Applies the configured colours to the pagers, the audio bar, the divider and the pages.
     */
    public void onSettingsChanged() {
        // topPager must exist here; bottomPager and topDivider exist only in two-pane mode and are
        // checked.
        int defaultColor = Color.WHITE;
        int bgColor = DisplayUtils.parseColor(getConfig().getBackgroundColor(), defaultColor);
        topPager.setBackgroundColor(bgColor);
        if (bottomPager != null) {
            bottomPager.setBackgroundColor(bgColor);
        }
        updateAudioBarColors();
        if (topDivider != null) {
            String color = getConfig().getStyleValue("ui.bar.action", "color-top");
            topDivider.setBackgroundColor(Color.parseColor(color));
        }
        ChapterFragment fragment = getTopChapterFragment();
        if (fragment != null) fragment.applyColors();
        fragment = getBottomChapterFragment();
        if (fragment != null) fragment.applyColors();

        // Reapply the current verse highlight
        if (currentVerse != null) {
            highlightVerse(currentVerse, 0);
        }

        applyColorsToAdjacent(topPager);
        applyColorsToAdjacent(bottomPager);
    }

    /**
     * Reloads audio for the current chapter. FCBH segments get their timing file name first,
     * timings are loaded if missing, and old highlights are cleared. Without a segment all audio
     * is reset. Otherwise main and extra audio are loaded; if either needs a download and the bar
     * is hidden, the download prompt appears. The bar then follows the new players.
     */
    public void updateAudioState() {
        Project project = getProject();
        Chapter chapter = null;
        AudioSegment segment = null;
        chapter = getCurrentChapter();
        segment = getSegment(chapter);
        if (segment != null) {
            Source source = getSource(segment);
            if (source != null && source.getType() == SourceType.FCBH) {
                String timingFileName = getAudioFileManager().getTimingFileName(getCurrentBook(), chapter);
                if (timingFileName != null) {
                    segment.getAudioFile().setTimingFileName(timingFileName);
                }
            }
            if (!segment.hasTimings()) {
                getAudioFileManager().loadTimings(getBook(), chapter);
            }
            // With a project start verse, highlights are cleared only when the segment has no
            // start set; otherwise they are cleared whenever timings exist.
            if (project.hasStartVerse()) {
                if (!segment.isStartSet()) clearVerseHighlights();
            } else if (segment.hasTimings()) clearVerseHighlights();
        } else {
            resetAudio();
        }

        if (segment != null) {
            AudioLoadResult mainResult = loadMainAudio(chapter, segment);
            AudioLoadResult extraResult = loadExtraAudio(chapter);
            if (mainResult == AudioLoadResult.DOWNLOAD_NEEDED || extraResult == AudioLoadResult.DOWNLOAD_NEEDED) {
                if (!isAudioBarShown()) downloadAudio();
            }
        }
        refreshAudioBar();
    }

    /**
     * The bar type is chosen only on the first call, from useOverlayAudioBar at that moment. Later
     * calls load missing timings and refresh colours.
     */
    public void updateAudioBar() {
        if (audioBar == null) {
            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.barAudioControls);
            if (useOverlayAudioBar()) createOverlayAudioBar(linearLayout);
            else createAudioBar(linearLayout);
        }
        Chapter chapter = getCurrentChapter();
        AudioSegment segment = getSegment(chapter);
        if (segment != null && !segment.hasTimings()) {
            getAudioFileManager().loadTimings(getBook(), chapter);
        }
        updateAudioBarColors();
        // A viewer opened while the audio is enabled (Show Audio, or a whole-book audio book at
        // action-bar setup) loads its audio, so the bar and the menu agree.
        if (getAudioController().isEnabled() && !getAudioController().hasPlayers()) updateAudioState();
        else refreshAudioBar();
    }

    /**
     * The overlay bar gets translucent black (alpha 60 of 255) behind light text and the dark icon
     * set. The standard bar gets a gradient with opaque colours: "#" becomes "#FF", so "#1a2b3c"
     * turns into "#FF1a2b3c".
     */
    public void updateAudioBarColors() {
        if (audioBar != null) {
            boolean isLight = !getConfig().getColorTheme().equals("Dark");
            if (useOverlayAudioBar()) {
                int gray = Color.argb(60, 0, 0, 0);
                audioBar.setBackgroundColor(gray);
                if (overlayText != null) {
                    overlayText.setTextColor(Color.WHITE);
                    overlayText.setBackgroundColor(gray);
                }
                if (audioBarTop != null) {
                    audioBarTop.setBackgroundColor(gray);
                }
                isLight = false;
            } else {
                String topColor = getConfig().getStyleValue("ui.bar.audio", "color-top");
                String bottomColor = getConfig().getStyleValue("ui.bar.audio", "color-bottom");
                if (StringUtils.isNotEmpty(topColor) && StringUtils.isNotEmpty(bottomColor)) {
                    GradientDrawable gd = DisplayUtils.createGradient(
                            topColor.replace("#", "#" + "FF"),
                            bottomColor.replace("#", "#" + "FF"));
                    audioBar.setBackgroundDrawable(gd);
                }
                if (topLine != null) {
                    String color;
                    color = getConfig().getColors().getColor("AudioBarTopLine1Color", getConfig().getColorTheme());
                    color = color.replace("#", "#" + "FF");
                    topLine.setBackgroundColor(DisplayUtils.parseColor(color, Color.GRAY));
                }
                if (bottomLine != null) {
                    String color;
                    color = getConfig().getColors().getColor("AudioBarTopLine2Color", getConfig().getColorTheme());
                    color = color.replace("#", "#" + "FF");
                    bottomLine.setBackgroundColor(DisplayUtils.parseColor(color, Color.GRAY));
                }
            }
            updateButtonImages(isLight);
        }
    }

    /**
     * Needs at least one player, no pending download and playback enabled. It starts the players,
     * clears the project's current verse ID, marks PLAYING and starts the monitor thread. With
     * auto-download on and nothing in flight, the next chapter is prefetched.
     */
    public void startPlayback() {
        MediaPlayer player1 = getMainPlayer();
        MediaPlayer player2 = getExtraPlayer();
        boolean canPlay = player1 != null || player2 != null;

        if ( canPlay && !isDownloadNeeded() && isAudioPlaybackEnabled() ) {
            startPlayers(player1, player2);
            getProject().setCurrentVerseId("");
            setPlaybackState(PlaybackState.PLAYING);
            updateTransition(PlaybackState.PLAYING);

            prepareAudioThread();

            // resumeAfterPause is set by pauseAudio and cleared by a successful prepare; it
            // decides between the resumed and the started update.
            if (resumeAfterPause) postResumedUpdate();
            else postStartedUpdate();

            // Download the next chapter ahead when auto-download is on
            if (isAutoDownload() && !getDownloadTracker().hasDownloads()) downloadNextChapter();
        }
    }


    /**
     * Method to pause audio playback.
     */
    public void pauseAudio() {
        // Stops the monitor first, so no highlight changes during the pause. resumeAfterPause is
        // set only when the main player was actually playing.
        stopPlaybackMonitor();
        MediaPlayer player1 = getMainPlayer();
        if (player1 != null && isMainPlaying()) {
            player1.pause();
            resumeAfterPause = true;
        }
        MediaPlayer player2 = getExtraPlayer();
        if (player2 != null) {
            PlaybackState ps = getExtraPlaybackState();
            if (ps == PlaybackState.PLAYING) player2.pause();
        }
        postPausedUpdate();
        setPlaybackState(PlaybackState.PAUSED);
        updateTransition(PlaybackState.PAUSED);
    }

    /**
     * Method to stop audio playback with a reset.
     */
    public void stopPlaybackReset() {
        // Only players that were active are stopped and reset; reset returns them to the idle
        // state, so they must be loaded again before playing.
        boolean isPlaying = getAudioController().hasActivePlayers();
        stopPlaybackMonitor();
        if (isPlaying) {
            MediaPlayer player1 = getMainPlayer();
            if (player1 != null) {
                if (player1.isPlaying()) player1.stop();
                player1.reset();
            }
            MediaPlayer player2 = getExtraPlayer();
            if (player2 != null) {
                PlaybackState ps = getExtraPlaybackState();
                if (ps == PlaybackState.PLAYING) player2.pause();
                player2.reset();
            }
        }
        postPausedUpdate();
        setPlaybackState(PlaybackState.PAUSED);
        updateTransition(PlaybackState.PAUSED);
    }

    /**
     * Releases all audio, then lets the bar show the state that results.
     */
    public void resetAudio() {
        clearAudioState();
        refreshAudioBar();
    }

    /**
     * Releases both players and clears the highlight, leaving the transition in its paused form.
     */
    public void clearAudioState() {
        stopPlaybackMonitor();
        releaseMainAudio();
        releaseExtraAudio();
        postPausedUpdate();
        clearCurrentHighlight();
        updateTransition(PlaybackState.PAUSED);
    }

    /**
     * Rewinds the main player to 0 and restarts only if it was playing.
     */
    protected void restartAudio() {
        MediaPlayer player1 = getMainPlayer();
        if (player1 != null) {
            boolean isPlaying = player1.isPlaying();
            pauseAudio();
            seekPlayer(player1, 0);
            if (isPlaying) startPlayback();
        }
    }

    /**
     * Either player playing means PLAYING; otherwise the controller's idle state is shown.
     */
    public void refreshAudioBar() {
        PlaybackState ps1 = getMainPlaybackState();
        PlaybackState ps2 = getExtraPlaybackState();
        PlaybackState newPlaybackState = ps1 == PlaybackState.PLAYING || ps2 == PlaybackState.PLAYING ? PlaybackState.PLAYING : getAudioController().getIdleState();
        setPlaybackState(newPlaybackState);
    }

    /**
     * Slides hidden bars back in over 500 ms. While playing, a second slide sends them away again
     * after 2500 ms over 1500 ms, so the hidden flag ends true only when playing.
     */
    public void animateAudioBar() {
        if (seekBar != null && audioBar != null) {
            if (audioBarHidden) {
                audioBar.setVisibility(View.VISIBLE);
                boolean isPlaying = getAudioController().getState() == PlaybackState.PLAYING;
                AnimationSet anim = new AnimationSet(true);
                TranslateAnimation animation = new TranslateAnimation(0, 0, audioBar.getHeight(), 0);
                animation.setDuration(500);
                anim.addAnimation(animation);
                if (isPlaying) {
                    TranslateAnimation animation2 = new TranslateAnimation(0, 0, 0, audioBar.getHeight());
                    animation2.setDuration(1500);
                    animation2.setStartOffset(2500);
                    anim.addAnimation(animation2);
                }
                anim.setFillAfter(true);
                if (audioBarTop != null && !isFullScreen()) {
                    AnimationSet anim2 = new AnimationSet(true);
                    TranslateAnimation animation21 = new TranslateAnimation(0, 0, -audioBarTop.getHeight(), 0);
                    animation21.setDuration(500);
                    anim2.addAnimation(animation21);
                    if (isPlaying) {
                        TranslateAnimation animation22 = new TranslateAnimation(0, 0, 0, -audioBarTop.getHeight());
                        animation22.setDuration(1500);
                        animation22.setStartOffset(2500);
                        anim2.addAnimation(animation22);
                    }
                    anim2.setFillAfter(true);
                    audioBarTop.clearAnimation();
                    audioBarTop.setVisibility(View.VISIBLE);
                    audioBarTop.startAnimation(anim2);
                }
                audioBar.clearAnimation();
                audioBar.startAnimation(anim);
                audioBarHidden = isPlaying;
            }
        }
    }

    /**
     * In overlay mode the bar is not removed; refreshAudioBar applies the usual state instead.
     */
    public void hideAudioBar() {
        if (audioBar != null) {
            if (!useOverlayAudioBar()) {
                audioBar.setVisibility(View.GONE);
            } else {
                refreshAudioBar();
            }
        }
    }

    /**
     * Overlay bars count as shown only when visible and not slid away.
     */
    public boolean isAudioBarShown() {
        boolean isShown = false;
        if (audioBar != null) {
            isShown = audioBar.getVisibility() == View.VISIBLE;
            if (isShown && useOverlayAudioBar()) {
                isShown = !audioBarHidden;
            }
        }
        return isShown;
    }

    /**
     * Keeps the screen on, watches calls, and clears currentVerse so the first check highlights
     * the verse found. A new ProgressTickRunnable runs on a new thread, and stopPlaybackMonitor
     * stops the latest one.
     */
    public void prepareAudioThread() {
        // Set the screen to stay on while audio is playing
        if (rootView != null) rootView.setKeepScreenOn(true);
        registerPhoneListener();
        currentVerse = null;
        playbackRunnable = new ProgressTickRunnable(this);
        new Thread(playbackRunnable).start();
    }

    /**
     * The current page and its two neighbours around chapterIndex reload their illustrations.
     */
    public void refreshAdjacentPages() {
        ChapterFragment fragment = getTopChapterFragment();
        if (fragment != null) fragment.refreshIllustration();
        refreshTopPage(chapterIndex - 1);
        refreshTopPage(chapterIndex + 1);
    }

    /**
     * Nothing happens without a main player. The players start together, the highlight comes back,
     * the monitor restarts and the scroll duration returns to normal.
     */
    protected void resumeAudio() {
        MediaPlayer player1 = getMainPlayer();
        if (player1 != null) {
            startAllPlayers();
            highlightVerse(currentVerse, 1);
            prepareAudioThread();

            // Restore the normal animation duration
            resetScrollDuration();

            postStartedUpdate();
        }
    }

    /**
     * Restore the verse highlight and the normal page change duration
     */
    protected void restoreAudio() {
        // Used after a chapter move when audio was not playing.
        highlightVerse(currentVerse, 1);
        resetScrollDuration();
    }

    public void clearCurrentHighlight() {
        clearVerseHighlight(currentVerse);
    }

    /**
     * Clears every timed verse of the current segment, then the current verse and the overlay.
     */
    public void clearVerseHighlights() {
        AudioSegment segment = getSegment(getCurrentChapter());
        if (segment != null && segment.hasTimings()) {
            for (Verse verse : segment.getVerses()) {
                clearVerseHighlight(verse);
            }
        }
        currentVerse = null;
        clearOverlayText();
    }

    /**
     * Offline shows a connect message; online either downloads at once with auto-download or asks
     * first.
     */
    public void downloadAudio() {
        if (isOnline()) {
            if (isAutoDownload()) {
                downloadAudioFiles();
            } else {
                showDownloadDialog();
            }
        } else {
            String message = getLocalizedString("Audio_Download_Connect");
            showInfoMessage(message);
        }
    }

    /**
     * Method to update the displayed font size.
     *
     * @param fontSize the new font size
     */
    public void setFontSize(int fontSize) {
        ChapterFragment frag;
        frag = getTopChapterFragment();
        if (frag != null) frag.setFontSize(fontSize);

        frag = getBottomChapterFragment();
        if (frag != null) frag.setFontSize(fontSize);
    }

    /**
     * Method to move to the previous/next verse or chapter.
     *
     * @param direction 0 = previous chapter, 1 = previous verse, 2 = next verse, 3 = next chapter
     */
    protected void navigate(int direction) {
        // Full-screen books navigate by chapter; all other books by verse.
        MediaPlayer player = getMainPlayer();
        boolean useVerse = !getBook().isFullScreenBook();
        if (useVerse) navigateVerse(direction, player);
        else navigateChapter(direction, player);
    }

    /**
     * Plays one audio file by its chapter ID in a fresh main player. A missing file is requested
     * with auto-start, using chapter number 0 in the request.
     */
    public void playChapterById(String chapterId) {
        DownloadRequest args = null;
        Project project = getProject();
        AudioFile audioData = project.getAudioFile(chapterId);
        if (audioData != null) {
            releaseMainAudio();
            MediaPlayer player = createMainPlayer();
            if (player != null) {
                AudioLoadResult result = loadAudioSource(audioData, player);
                switch (result) {
                    case PREPARED:
                        player.start();
                        break;
                    case DOWNLOAD_NEEDED:
                        args = new DownloadRequest(getBook(), 0, audioData);
                        requestDownload(args, true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stop the playback monitor.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The monitor stops when the fragment is no longer visible.
        stopPlaybackMonitor();
    }

    /**
     * Only seeks when a main player exists and the verse reference is found in the current
     * segment.
     */
    public void seekToVerse(String verseId) {
        MediaPlayer player = getMainPlayer();
        if (player != null) {
            AudioSegment segment = getSegment(getCurrentChapter());
            if (segment != null) {
                Verse verse = segment.getVerses().findByVerseRef(verseId);
                if (verse != null) {
                    // Set the current verse and clear any previous highlight
                    clearCurrentHighlight();
                    playVerse(getMainPlayer(), verse);
                }
            }
        }
    }

    /**
     * Reattach the completion listeners and restart the monitor if the audio is playing.
     */
    @Override
    public void onResume() {
        // Completion listeners are attached again to the current players, and the monitor thread
        // restarts if main audio is still playing.
        super.onResume();
        attachCompletion(getMainPlayer());
        attachExtraCompletion(getExtraPlayer());
        if (isMainPlaying()) prepareAudioThread();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels a running chapter download task before the fragment goes away; true lets the
        // task's thread be interrupted.
        if (downloadTask != null) downloadTask.cancel(true);
        super.onDestroy();
    }
}
