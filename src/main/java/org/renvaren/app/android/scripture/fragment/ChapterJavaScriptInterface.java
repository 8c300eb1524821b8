package org.renvaren.app.android.scripture.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * The JavaScript interface from the ChapterFragment.
 */
public class ChapterJavaScriptInterface {
	Context context;
	final ChapterFragment fragment;

	/**
	 * Create the JavaScript interface for the specified chapter fragment
	 * @param fragment The ChapterFragment
	 * @param c The context
	 */
	ChapterJavaScriptInterface(ChapterFragment fragment, Context c) {
		this.fragment = fragment;
        context = c;
    }

    /**
     * Add an entry for the specified section heading element that records its "top" y position
     * @param id The section heading ID
     * @param yTop The top y position
     * @param yBottom The bottom y position
     */
    @JavascriptInterface
	public void addSectionHeadingPosition(String id, String yTop, String yBottom) {
        // Only the top is stored. The page's numbers are often fractional; they are cut to whole
        // pixels.
        fragment.sectionHeadingPositions.add(id, (int) Double.parseDouble(yTop));
    }

    /**
     * Add an entry for the specified verse element that records its y position
     * @param id The verse ID
     * @param yTop The top y position
     * @param yBottom The bottom y position
     */
    @JavascriptInterface
	public void addVersePosition(String id, String yTop, String yBottom) {
        // Fractional numbers are cut as in addSectionHeadingPosition; the bottom is not
        // recorded.
        fragment.versePositions.add(id, (int) Double.parseDouble(yTop));
    }

    /**
     * Signal that updating the verse positions is done
     */
    @JavascriptInterface
	public void finishedUpdatingVersePositions() {
        fragment.versePositionsUpdating = false;
    }

    /**
     * Log the specified message
     * @param message The message to log
     */
    @JavascriptInterface
	public void log(String message) {
    	Log.d("ChapterFragment", message);
    }

    /**
     * Scroll the WebView to the specified y pos
     * @param yTop The top y position
     * @param yBottom The bottom y position
     */
    @JavascriptInterface
	@SuppressLint("NewApi")
	public void scrollToYPos(String yTop, String yBottom) {        
        int height = (int) Double.parseDouble(yTop);
        int heightBottom = (int) Double.parseDouble(yBottom);
        // Page coordinates are multiplied by the scale to get web view pixels. Example: top 500 at
        // scale 1.5 gives 750.
        int yPos = (int) (fragment.scale * height);
        int yPosBottom = (int) (fragment.scale * heightBottom);
        int verseHeight = yPosBottom - yPos;
        // The bottom offset is excluded, so text behind bottom overlays counts as hidden.
        int visibleHeight = fragment.webView.getMeasuredHeight() -
				fragment.getBottomOffset();
        int visibleTop = fragment.webView.getScrollY();
        int visibleBottom = visibleTop + visibleHeight;
        int sectionYPos = (int) (fragment.scale * fragment.sectionHeadingPositions.findPositionAbove(height));
        // If everything from the heading above to the verse bottom fits on screen, the view
        // scrolls to the heading; otherwise to the verse top.
        boolean showWholeVerse = ((yPosBottom - sectionYPos) < visibleHeight);
        if (!showWholeVerse) {
        	sectionYPos = yPos;
        }
        // Scrolls only when the verse bottom enters the lowest 10% of the visible area or the
        // target top is above the view. Example: a 1000 px view at scroll 0 scrolls once the
        // bottom passes 900.
        if (yPosBottom > (visibleBottom - (0.1 * visibleHeight)) ||
        		sectionYPos < visibleTop) {
	        // Short verses (under half the visible height) get a 10% margin above, clamped at 0.
	        if (verseHeight * 2 < visibleHeight && !showWholeVerse) {
	        	// Leave a small amount of content above the topmost text
	        	sectionYPos = Math.max(sectionYPos - (int) (0.1 * visibleHeight), 0);
	        }
            int scrollDiff = Math.abs(visibleTop - sectionYPos);
            // Use smooth scrolling for Jelly Bean or higher
            boolean useSmoothScrolling = Build.VERSION.SDK_INT >= 16 &&
            		(fragment.scrollMode == 2 ||
            		 scrollDiff < (visibleHeight * 2));
            fragment.webView.scrollToY(sectionYPos, useSmoothScrolling);
        }
	}

    /**
     * Show a platform toast with the specified message
     * @param toast The message to show
     */
    @JavascriptInterface
	public String showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        // Returned to the calling JavaScript.
        return toast;
    }
}
