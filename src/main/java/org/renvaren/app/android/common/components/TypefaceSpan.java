package org.renvaren.app.android.common.components;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Swaps the paint's typeface in both draw and measure state, so that measured widths match the
 * drawn glyphs.
 */
public class TypefaceSpan extends MetricAffectingSpan 
{
	/** A cache for previously loaded typefaces */
    private static android.support.v4.util.LruCache<String, Typeface> typefaceCache =
            new android.support.v4.util.LruCache<String, Typeface>(12);

    /**
     * The {@link Typeface} applied to the spanned text.
     */
    private Typeface typeface;
 
    /**
     * Creates a span that applies the given {@link Typeface}.
     */
    public TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }
 
    @Override
    public void updateDrawState(TextPaint ds) {
    	ds.setTypeface(this.typeface);
    	// Adds subpixel positioning to the existing flags and leaves the other flags as they are.
    	ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
 
    @Override
    public void updateMeasureState(TextPaint paint) {
    	paint.setTypeface(this.typeface);
    	paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
