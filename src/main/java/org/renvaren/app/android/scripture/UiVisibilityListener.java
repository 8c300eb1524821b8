/*
 * Watches system UI visibility changes and brings back the owner's main bar once the system bars
 * are shown again.
 */
package org.renvaren.app.android.scripture;

import android.view.View;

class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener
{
  final ScriptureActivity owner;

  UiVisibilityListener(ScriptureActivity owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onSystemUiVisibilityChange(int visibility)
  {
    // SYSTEM_UI_FLAG_VISIBLE is zero, so this matches only when no hide flag is set.
    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
    {
      owner.showMainBar();
    }
  }
}
