package org.renvaren.dujsamdajdujniz.zhuang;

import org.renvaren.app.android.scripture.ScriptureActivity;

/**
 * The heavy lifting of this app is handled by the parent class.
 */
public class AppMainActivity extends ScriptureActivity {
}
