/*
 * Lifting a touch over the right-hand clear icon empties the field and refreshes the icon; false
 * is always returned, so the field's own touch handling still runs.
 */
package org.renvaren.app.android.scripture.components;

import android.view.MotionEvent;
import android.view.View;

class ClearButtonTouchListener implements View.OnTouchListener {
    final ClearableEditText editText;

    ClearButtonTouchListener(ClearableEditText editText) {
        this.editText = editText;
    }

  public boolean onTouch(View view, MotionEvent event) {
     final ClearableEditText et = editText;
      
     if(et.getCompoundDrawables()[2] == null) 
        return false;
          
     if(event.getAction() != MotionEvent.ACTION_UP)
        return false;
          
     // E.g. width 300, right padding 10 and icon width 24: only an x above 266 clears the text.
     if(event.getX() > et.getWidth() - et.getPaddingRight() - editText.clearIcon.getIntrinsicWidth()) {
        et.setText("");
        editText.updateClearIcon();
     }
     return false;
  }
}
