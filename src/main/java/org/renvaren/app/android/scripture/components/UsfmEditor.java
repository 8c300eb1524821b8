package org.renvaren.app.android.scripture.components;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An editor for USFM text that highlights markers and footnotes.
 */
public class UsfmEditor extends EditText {
	/**
	 * Matches "\v" or "\c" with a number or range, such as "\v 3-5", or else any backslash word
	 * marker, with an optional closing "*", such as "\f*".
	 */
	private static final Pattern MARKER_PATTERN = Pattern.compile("(\\\\[vc]\\s\\d+(-\\d+)?)|(\\\\\\w+(\\*?))");
	/**
	 * Runs from "\f ", one non-space character and a space, to the nearest "\f*". The match is
	 * reluctant, so two footnotes are never merged into one span.
	 */
	private static final Pattern FOOTNOTE_PATTERN = Pattern.compile("\\\\f \\S [\\s\\S]*?\\\\f\\*");
	/**
	 * MULTILINE makes $ match at every line end, so spaces and tabs are stripped from each line,
	 * not only from the end of the text.
	 */
	private static final Pattern TRAILING_WS_PATTERN = Pattern.compile("[\\t ]+$", Pattern.MULTILINE);

	public HighlightListener listener = null;              //!< an interface for external updates
	public int delayMs = 500;
	public int matchCount = 0;
	public boolean highlighted = false;

	private int markerColor = 0xFF4169E1;                  //!< highlight for Paratext-like markers
	private int footnoteColor = 0xFF3CB371;                //!< highlight for Paratext footnotes

    /**
     * Bound to the looper of the thread that builds the view, so queued highlights run on that
     * thread.
     */
    final Handler handler = new Handler();                 //!< for the delayed highlight
    final Runnable highlightRunnable = new HighlightRunnable(this);

	boolean watchingChanges = true;             //!< flag to suppress updates

	public UsfmEditor(Context context) {
		super(context);
		init();
	}

	public UsfmEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

    /**
     * Reapply the highlighting of the editor text.
     */
    final void applyHighlighting(Editable s) {
        // The flag is lowered while spans are rewritten, so span changes are not taken as user
        // edits.
        watchingChanges = false;
        this.applySpans(s);
        watchingChanges = true;
    }

	/**
	 * Apply the text highlighting of markers and such.
	 */
	private Editable applySpans(Editable s) {
		Matcher matcher;

		try {
			// Old spans go first, even on empty text, so repeated passes never stack colors.
			clearSpans(s);

			if (s.length() == 0)
				return s;

			matcher = MARKER_PATTERN.matcher(s);
			while ( matcher.find() ) {
				s.setSpan(new ForegroundColorSpan(markerColor), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// footnote markup is applied after the markers
			matcher = FOOTNOTE_PATTERN.matcher(s);
			while ( matcher.find() ) {
				s.setSpan(new ForegroundColorSpan(footnoteColor), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		catch (Exception e) {
		}
		return s;
	}

	/**
	 * Set up the appearance of the editor.
	 */
	private void init() {
		setHorizontallyScrolling(false);

		// set up text changed listener
        this.addTextChangedListener(new UsfmTextWatcher(this));
	}

    /**
     * Discards any queued highlight request
     */
    final void cancelPendingHighlight() {
        // Only drops queued posts; a highlight that is already running is not stopped.
        handler.removeCallbacks(highlightRunnable);
    }

    private void clearSpans(Editable s) {
        // Every foreground and background color span is removed, including any set by a
        // HighlightListener.
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        int len = spans.length;
        while (len-- > 0) {
            s.removeSpan(spans[len]);
        }
        BackgroundColorSpan[] bspans = s.getSpans(0, s.length(), BackgroundColorSpan.class);
        len = bspans.length;
        while (len-- > 0) {
            s.removeSpan(bspans[len]);
        }
    }

    /**
     * Reapply the highlighting to the current text.
     */
    public void highlightText() {
        applyHighlighting(getText());
    }

	/**
	 * Get the effective text of the editor (without trailing whitespace).
	 */
	public String getCleanText() {
		// "\v 1 a  \n\v 2 b\t" becomes "\v 1 a\n\v 2 b".
		Matcher matcher = TRAILING_WS_PATTERN.matcher(getText());
		return matcher.replaceAll("");
	}

	/**
	 * Get the hilight color for Paratext-like footnotes.
	 */
    public int getFootnoteColor() {
        return footnoteColor;
    }

	/**
	 * Get the hilight color for Paratext-like markers.
	 */
    public int getMarkerColor() {
        return markerColor;
    }

	/**
	 * Set the hilight color for Paratext-like footnotes.
	 */
    public void setFootnoteColor(int footnoteColor) {
        this.footnoteColor = footnoteColor;
    }

	/**
	 * Set the hilight color for Paratext-like markers.
	 */
    public void setMarkerColor(int markerColor) {
        // New colors apply from the next highlighting pass; spans already in place keep the old
        // color.
        this.markerColor = markerColor;
    }

	/**
	 * Supply a new text, after which the result will be hilighted.
	 * This should be the way that the text is set for the editor!
	 */
    public void setTextHighlighted(CharSequence text) {
        // A queued highlight is dropped first, so it cannot run again over the new text.
        cancelPendingHighlight();
        matchCount = 0;
        highlighted = false;

        watchingChanges = false;
        // Spans are built on a copy before setText, with the flag lowered so the new text is not
        // seen as an edit.
        setText(applySpans(new SpannableStringBuilder(text)));
        watchingChanges = true;

        if (listener != null) {
            // The listener receives the text that was passed in, without spans.
            listener.onTextHighlighted(text.toString());
        }
    }
}
