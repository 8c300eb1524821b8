/*
 * Routes a click by the owner's viewMode: the text viewer opens the book drop-down, search acts as
 * Back, and any other mode does nothing.
 */
package org.renvaren.app.android.scripture;

import android.view.View;

class NavClickListener implements View.OnClickListener
{
  final ScriptureActivity owner;

  NavClickListener(ScriptureActivity owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v)
  {
    switch (owner.viewMode)
    {
      case TEXT_VIEWER:
        owner.showBookDropDown();
        break;
        
      case SEARCH:
        owner.onBackPressed();
        break;
        
      default:
        break;
    }
  }
}
