/*
 * Declares an app-specific subclass whose behavior comes entirely from ScriptureApplication, since
 * its body is empty.
 */
package org.renvaren.dujsamdajdujniz.zhuang;

import org.renvaren.app.android.scripture.ScriptureApplication;

public class AppApplication extends ScriptureApplication {

}
