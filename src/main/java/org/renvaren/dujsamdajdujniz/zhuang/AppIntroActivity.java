/*
 * Declares an app-specific activity whose behavior comes entirely from SplashActivity, since its
 * body is empty.
 */
package org.renvaren.dujsamdajdujniz.zhuang;

import org.renvaren.app.android.scripture.SplashActivity;

public class AppIntroActivity extends SplashActivity {
}
