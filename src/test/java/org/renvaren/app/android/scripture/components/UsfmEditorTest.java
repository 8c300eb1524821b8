/*
 * Checks how the USFM editor highlights text: after highlightText, each foreground colour span's
 * text is collected, tagged "fn:" when it has the editor's footnote colour, and the list is
 * compared after sorting.
 */
package org.renvaren.app.android.scripture.components;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsfmEditorTest
{
	@Test
	public void markersAndFootnotesAreColouredButNotABackslashBar()
	{
		UsfmEditor editor = new UsfmEditor(RuntimeEnvironment.getApplication());
		// Each marker and the verse number after it get a span, and the whole footnote gets one
		// more in the footnote colour; the backslash-bar "\|" after "a" is expected to get none.
		editor.setText("\\v 3-5 a \\| 7 b \\f + c\\f* \\nd d\\nd*");
		editor.highlightText();
		Spanned text = editor.getText();
		List<String> coloured = new ArrayList<String>();
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			String part = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
			coloured.add((span.getForegroundColor() == editor.getFootnoteColor() ? "fn:" : "") + part);
		}
		// Sorting removes any dependence on span order; "fn:" sorts after the backslash entries.
		java.util.Collections.sort(coloured);
		assertEquals("[\\f, \\f*, \\nd, \\nd*, \\v 3-5, fn:\\f + c\\f*]", coloured.toString());
	}
}
