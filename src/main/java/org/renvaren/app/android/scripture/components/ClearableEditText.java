/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it holds
 * text. Each constructor loads the icon before init runs. init sizes the icon, sets the first icon
 * state, and attaches a touch listener that empties the field, plus a ClearTextWatcher.
 */
package org.renvaren.app.android.scripture.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import org.renvaren.app.android.scripture.R;

/**
 * This implements an EditText field with a clear icon within it.
 */
public class ClearableEditText extends EditText {  
    Drawable clearIcon;
  
    public ClearableEditText(Context context) {
        super(context);
        clearIcon = getResources().getDrawable(R.drawable.x_mark);
        init();
    }
  
    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = getResources().getDrawable(R.drawable.x_mark);
        init();
    }
  
    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clearIcon = getResources().getDrawable(R.drawable.x_mark);
        init();
    }
  
    void init() {
        // setCompoundDrawables needs bounds already set on each drawable, so the intrinsic size is
        // applied before the first updateClearIcon.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        updateClearIcon();
        setOnTouchListener(new ClearButtonTouchListener(this));
        addTextChangedListener(new ClearTextWatcher(this));
    }
  
    void updateClearIcon() {
        // The left, top and bottom drawables are kept, and only slot 2 (the right one) is swapped;
        // ClearButtonTouchListener checks that same slot.
        if(this.getText().toString().equals("")) {
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
        } else {
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearIcon, getCompoundDrawables()[3]);
        }
    }
}
