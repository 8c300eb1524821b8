/*
 * Gives fragments what their host activity holds: the project and its configuration come from the
 * BaseActivity, while services, preferences, toasts and screen width go through the context stored
 * between onAttach and onDetach. The progress dialog is shared with BackgroundTask in this
 * package: showProgressDialog replaces any open dialog, the task sets its maximum and progress,
 * and dismissProgressDialog closes it and clears the field.
 */
package org.renvaren.app.android.common.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.renvaren.app.android.common.BaseActivity;
import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.components.TypefaceProgressDialog;
import org.renvaren.app.android.common.components.TypefaceSpan;
import org.renvaren.app.android.common.util.DisplayUtils;
import org.renvaren.app.lib.scripture.config.AppConfig;
import org.renvaren.app.lib.scripture.model.Project;

/**
 * Base of the app's fragments: the attached context, the host's project and configuration,
 * screen and orientation queries, messages and the progress dialog. The host must be a
 * BaseActivity.
 */
public abstract class BaseFragment extends Fragment
{
	/**
	 * Valid only between onAttach and onDetach; getAssets is the only helper here that checks it
	 * for null.
	 */
	protected Context context = null;
	/**
	 * Package-visible so BackgroundTask can set its maximum and progress; null while no dialog is
	 * open.
	 */
	TypefaceProgressDialog progressDialog = null;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		context = null;
	}

	public Project getProject()
	{
		// Casts the host, so a host that is not a BaseActivity throws ClassCastException.
		return ((BaseActivity) getActivity()).getProject();
	}

	public AppConfig getConfig()
	{
		return getProject().getConfig();
	}

	public boolean isProjectLoaded()
	{
		return getProject().isConfigLoaded();
	}

	public String getLocalizedString(String key)
	{
		return getConfig().getTranslation(key);
	}

	public int dpToPx(int dp)
	{
		return DisplayUtils.dpToPx(context, dp);
	}

	public void prepareFragment()
	{
		// Closes any soft keyboard open on the activity's window.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
	}

	public void cleanUp()
	{
		dismissProgressDialog();
	}

	public AssetManager getAssets()
	{
		return context != null ? context.getAssets() : null;
	}

	public SharedPreferences getPreferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public DownloadManager getDownloadManager()
	{
		return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public int getScreenWidth()
	{
		return DisplayUtils.getScreenWidth(context);
	}

	public boolean isPortrait()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public boolean isLandscape()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, both count as offline.
		return info != null && info.isConnected();
	}

	public boolean isActionBarHidden()
	{
		return !((AppCompatActivity) getActivity()).getSupportActionBar().isShowing();
	}

	public void hideActionBar()
	{
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
	}

	public void showActionBar()
	{
		((AppCompatActivity) getActivity()).getSupportActionBar().show();
	}

	public void lockPortrait()
	{
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void lockLandscape()
	{
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public void unlockOrientation()
	{
		// Hands the orientation back to the system after a lock.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void showErrorMessage(String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public void showInfoMessage(String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog(Project project, String message, String style)
	{
		// Closes any earlier dialog first, so only one is open and the field always refers to the
		// one shown.
		dismissProgressDialog();
		progressDialog = new TypefaceProgressDialog(getActivity(),
				FontManager.INSTANCE.getTypeface(context, project, style));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(message);
		// Not cancelable, so it stays until code dismisses it, as BackgroundTask does when it
		// finishes or is cancelled.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	void dismissProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			// Cleared so BackgroundTask's null checks skip later updates and a second dismiss does
			// nothing.
			progressDialog = null;
		}
	}

	public void setDialogTitle(AlertDialog.Builder builder, String title)
	{
		SpannableString text = new SpannableString(title);
		// Uses the "ui.message-box" style; without a family there, the title keeps the default
		// font.
		Typeface typeface = FontManager.INSTANCE.getTypeface(context, getProject(), "ui.message-box");
		if (typeface != null)
		{
			text.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		builder.setTitle(text);
	}

	public void applyDialogStyle(AlertDialog dialog)
	{
		// From KitKat on, copies the activity's system UI flags to the dialog window, so the
		// dialog uses the same hidden-bar settings as the activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			dialog.getWindow().getDecorView().setSystemUiVisibility(
					getActivity().getWindow().getDecorView().getSystemUiVisibility());
		}
	}
}
