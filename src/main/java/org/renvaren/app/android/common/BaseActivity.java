/*
 * Holds the Project handed to initProject and builds activity-wide helpers on it: localized
 * strings, an HTML page frame colored from the configuration, the access code check and window
 * queries. The access code flow runs showAccessCodeDialog, then AccessCodeListener on OK, then
 * checkAccessCode. That last step stores a listed code in preferences under "access-code", tells
 * the backup manager and rebuilds the options menu; isAccessCodeEnabled then turns false because
 * the stored code is in the list. Finished downloads arrive at handleDownload and go on to each
 * attached fragment that is itself a DownloadHandler.
 */
package org.renvaren.app.android.common;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.renvaren.app.android.common.components.TypefaceSpan;
import org.renvaren.app.android.common.util.DisplayUtils;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.config.AppConfig;
import org.renvaren.app.lib.scripture.model.Project;

/**
 * Base of the app's activities. It keeps the project given to initProject and offers localized
 * text, messages, the access code dialog (feature "access-code" turns it on; only a code listed
 * in the feature value "access-codes", separated by spaces, is accepted), system bar control and
 * screen measures: display width, real width, display height, status bar height and action bar
 * height. The main activity is the manifest activity that extends
 * ScriptureActivity.
 */
public abstract class BaseActivity extends AppCompatActivity implements DownloadHandler
{
	/**
	 * Fully qualified name looked up by reflection in getMainActivityClass, so renaming or moving
	 * that class makes the lookup throw.
	 */
	private static final String MAIN_ACTIVITY_BASE = "org.renvaren.app.android.scripture.ScriptureActivity";
	private Project project;
	private BackupManager backupManager;
	/**
	 * Set only by loadSession, from whether the project's configuration has been loaded.
	 */
	private boolean sessionLoaded = false;
	/**
	 * Recorded by setBarsVisible and read back by isShowingControls; the field itself does not
	 * show or hide any bar.
	 */
	private boolean barsVisible = true;
	/**
	 * Created afresh by each showAccessCodeDialog and read by AccessCodeListener when OK is
	 * pressed, so it holds the entry of the dialog last shown.
	 */
	EditText accessCodeEntry;

	protected abstract SharedPreferences getPreferences();

	protected abstract FileHelper getFileHelper();

	protected void restoreState()
	{
	}

	/**
	 * Must run before any method that reads the configuration, since those dereference project
	 * without a check.
	 */
	public void initProject(Project project)
	{
		this.project = project;
	}

	public Project getProject()
	{
		return project;
	}

	/**
	 * Walks the activities declared in the manifest in their listed order and returns the first
	 * whose class is ScriptureActivity or a subclass of it. Lookup failures are rethrown
	 * unchecked, and a manifest with no such activity ends in the final IllegalStateException.
	 */
	public Class<?> getMainActivityClass()
	{
		try
		{
			Class<?> base = Class.forName(MAIN_ACTIVITY_BASE);
			ActivityInfo[] activities = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES).activities;
			for (ActivityInfo info : activities)
			{
				Class<?> activityClass = Class.forName(info.name);
				if (base.isAssignableFrom(activityClass))
				{
					return activityClass;
				}
			}
		}
		catch (ClassNotFoundException | PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No main activity declared");
	}

	public void showMessage(String title, String message)
	{
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public String getLocalizedString(String key)
	{
		return project.getConfig().getTranslation(key);
	}

	protected void setMenuItemTitle(MenuItem item, String key, Typeface typeface)
	{
		SpannableString title = new SpannableString(getLocalizedString(key));
		if (typeface != null)
		{
			title.setSpan(new TypefaceSpan(typeface), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		item.setTitle(title);
	}

	/**
	 * Opening of an HTML document for a web view: the body font size in px, the background color
	 * and the theme's TextColor come from the configuration. Pair it with getHtmlFooter, which
	 * closes body and html.
	 */
	protected String getHtmlHeader()
	{
		AppConfig config = project.getConfig();
		String textColor = config.getColors().getColor("TextColor", config.getColorTheme());
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\"/>"
				+ "<style>body{font-size:" + config.getFontSize() + "px;background-color:"
				+ config.getBackgroundColor() + ";color:" + textColor + "}</style></head><body>";
	}

	protected String getHtmlFooter()
	{
		return "</body></html>";
	}

	/**
	 * An unset preference reads as the empty string, which splitting a trimmed value on whitespace
	 * never yields, so the dialog stays enabled until a listed code is stored.
	 */
	protected boolean isAccessCodeEnabled()
	{
		return project.getConfig().hasFeature("access-code")
				&& !getAccessCodes().contains(getPreferences().getString("access-code", ""));
	}

	protected void showAccessCodeDialog()
	{
		accessCodeEntry = new EditText(this);
		accessCodeEntry.setSingleLine();
		new AlertDialog.Builder(this)
				.setTitle(getLocalizedString("Menu_Access_Code"))
				.setView(accessCodeEntry)
				.setPositiveButton(android.R.string.ok, new AccessCodeListener(this))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Trims the entry before checking, so " abc " matches a listed "abc"; an empty entry is
	 * refused without consulting the list. On success the code is committed synchronously and the
	 * menu is invalidated so items that depend on isAccessCodeEnabled update.
	 */
	void checkAccessCode(String code)
	{
		String entered = code.trim();
		if (!entered.isEmpty() && getAccessCodes().contains(entered))
		{
			getPreferences().edit().putString("access-code", entered).commit();
			getBackupHelper().dataChanged();
			supportInvalidateOptionsMenu();
			showMessage(getLocalizedString("Menu_Access_Code"), getLocalizedString("Access_Code_Valid"));
		}
		else
		{
			showMessage(getLocalizedString("Menu_Access_Code"), getLocalizedString("Access_Code_Invalid"));
		}
	}

	/**
	 * Splits the feature value on runs of whitespace after trimming, e.g. " A1  B2 " gives [A1,
	 * B2]. A value that StringUtils.isEmpty reports as empty yields an empty list, so no code is
	 * accepted. Arrays.asList returns a fixed-size list.
	 */
	private List<String> getAccessCodes()
	{
		String codes = project.getConfig().getFeatures().getValue("access-codes");
		return StringUtils.isEmpty(codes) ? Collections.<String>emptyList()
				: Arrays.asList(codes.trim().split("\\s+"));
	}

	protected void loadSession()
	{
		sessionLoaded = project.isConfigLoaded();
	}

	protected boolean isSessionLoaded()
	{
		return sessionLoaded;
	}

	protected void onViewsReady()
	{
		supportInvalidateOptionsMenu();
	}

	/**
	 * Masks the layout bits down to the size class; an undefined size falls to the default and
	 * reads as "normal".
	 */
	protected String getScreenSize()
	{
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				return "small";
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return "large";
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return "xlarge";
			default:
				return "normal";
		}
	}

	/**
	 * Clears both mechanisms hideSystemBars may have used, the system UI flags and the window
	 * fullscreen flag, so it undoes either branch.
	 */
	protected void showSystemBars()
	{
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * From KitKat on, hides the status and navigation bars in sticky immersive mode, where a swipe
	 * shows them only briefly. Older versions set just the window fullscreen flag, which hides the
	 * status bar but not the navigation bar.
	 */
	protected void hideSystemBars()
	{
		if (isImmersiveEnabled())
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	protected void setBarsVisible(boolean visible)
	{
		barsVisible = visible;
	}

	protected void onBarsShown()
	{
	}

	protected void onBarsHidden()
	{
	}

	protected boolean isImmersiveEnabled()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Created on first use and reused afterward.
	 */
	protected BackupManager getBackupHelper()
	{
		if (backupManager == null)
		{
			backupManager = new BackupManager(this);
		}
		return backupManager;
	}

	protected void updateViewerChapter(String bookId)
	{
	}

	/**
	 * Split view is tied to portrait orientation alone.
	 */
	public boolean isSplitView()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public int getDisplayWidth()
	{
		return DisplayUtils.getScreenWidth(this);
	}

	/**
	 * From API 17 the real size includes system decorations such as the navigation bar; earlier
	 * versions fall back to getSize, which excludes them.
	 */
	public int getRealDisplayWidth()
	{
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			getWindowManager().getDefaultDisplay().getRealSize(size);
		}
		else
		{
			getWindowManager().getDefaultDisplay().getSize(size);
		}
		return size.x;
	}

	public int getDisplayHeight()
	{
		return DisplayUtils.getScreenHeight(this);
	}

	/**
	 * Looks up the platform dimension by name; if the resource is absent, the id is 0 and the
	 * reported height is 0.
	 */
	public int getStatusBarHeight()
	{
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	public int getActionBarHeight()
	{
		return getSupportActionBar().getHeight();
	}

	public boolean isShowingControls()
	{
		return barsVisible;
	}

	/**
	 * True if either of the two ways hideSystemBars uses to hide the status bar is in effect.
	 */
	public boolean isFullScreen()
	{
		return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
				|| (getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
	}

	public DownloadHandler getDownloadHandler()
	{
		return this;
	}

	/**
	 * Fans the URI out to each attached fragment that implements DownloadHandler; other fragments
	 * are skipped.
	 */
	@Override
	public void handleDownload(String uri)
	{
		for (Fragment fragment : getSupportFragmentManager().getFragments())
		{
			if (fragment instanceof DownloadHandler)
			{
				((DownloadHandler) fragment).handleDownload(uri);
			}
		}
	}
}
