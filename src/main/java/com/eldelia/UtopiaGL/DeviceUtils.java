/*
 * Static device helpers for the rest of the app, built mostly on the shared activity in
 * UtopiaActivity.thiz, which most of them require to be non-null. Dialogs are built on the main
 * looper through a shared Handler. The static fields alertDialog and mIsAlertActive track the
 * single dialog allowed on screen, so dismiss paths must reset both. Other helpers report audio
 * state, locale, storage space and asset presence, and a few forward keyboard, screenshot and ID
 * requests.
 */
package com.eldelia.UtopiaGL;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class DeviceUtils
{
	private static Context mContext;
	/**
	 * Set when a dialog is shown and cleared by every dismiss path; DisplayInfoAlert checks it to
	 * avoid stacking dialogs.
	 */
	private static boolean mIsAlertActive = false;
	private static AlertDialog alertDialog;
	/**
	 * Bound to the main looper, so dialogs are built on the UI thread whatever thread the caller
	 * is on.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	private static boolean _keyboardVisible = false;
	private static boolean _alertDialogEnabled = true;

	static void SetContext(Context context)
	{
		mContext = context;
	}

	public static void DismissDialog()
	{
		if (alertDialog != null)
		{
			alertDialog.hide();
			alertDialog.dismiss();
			alertDialog = null;
			mIsAlertActive = false;
		}
	}

	/**
	 * One-shot: the next DisplayInfoAlert call consumes this flag and shows nothing, then later
	 * calls behave normally again.
	 */
	public static void DisableNextInfoAlert()
	{
		_alertDialogEnabled = false;
	}

	public static void DisplayInfoAlert(final String titleMsg, final String message, final String btnMessage)
	{
		if (!_alertDialogEnabled)
		{
			_alertDialogEnabled = true;
			return;
		}

		// These checks run on the caller's thread before posting. An alert that is refused here,
		// or while the activity lacks window focus, is dropped, not queued.
		if (mIsAlertActive || UtopiaActivity.IsAlertDialogActive())
		{
			return;
		}

		if(UtopiaActivity.thiz == null)
		{
			Log.e("utopia", "Attempting to access null activity in DeviceUtils.DisplayAlert()");
			return;
		}

		if(!UtopiaActivity.thiz.hasWindowFocus())
		{
			return;
		}

		//Post to handler, ensuring we are on the correct thread
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(UtopiaActivity.thiz);
				builder.setMessage(message)
				.setPositiveButton(btnMessage, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						alertDialog = null;
						mIsAlertActive = false;
					}
				});

				// Any dialog still held in alertDialog is dismissed just before the new one is
				// created, so at most one is tracked.
				DismissDialog();

				//Only add a title if we actually have one
				if (titleMsg != null)
				{
					builder.setTitle(titleMsg);
				}

				alertDialog = builder.create();
				alertDialog.show();
				mIsAlertActive = true;
			}
		});
	}

	/**
	 * Unlike DisplayInfoAlert, this ignores the active and focus checks and always replaces any
	 * current dialog. Yes finishes the activity and No simply closes the dialog.
	 */
	public static void DisplayExitDialog()
	{
		DismissDialog();

		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(UtopiaActivity.thiz);
				builder
					.setMessage(R.string.string_exit)
					.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							UtopiaActivity.thiz.finish();
							mIsAlertActive = false;
						}
					})
					.setNegativeButton(JNILib.utopiaGetString(R.string.string_no), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							alertDialog = null;
							mIsAlertActive = false;
						}
					});
				alertDialog = builder.create();
				alertDialog.show();
				mIsAlertActive = true;
			}
		});
	}

	public static boolean IsAlertActive()
	{
		return mIsAlertActive;
	}

	/**
	 * Silent and vibrate ringer modes both count as muted; without an activity it reports false.
	 */
	public static boolean IsDeviceMuted()
	{
		if(UtopiaActivity.thiz == null)
		{
			Log.e("utopia", "Attempting to access null activity in DeviceUtils.IsDeviceMuted()");
			return false;
		}

		AudioManager audioManager = (AudioManager)UtopiaActivity.thiz.getSystemService(Context.AUDIO_SERVICE);
		return (  audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                ||audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
	}

	public static int GetDeviceVolume()
	{
		if(UtopiaActivity.thiz == null)
		{
			Log.e("utopia", "Attempting to access null activity in DeviceUtils.GetDeviceVolume()");
			return 0;
		}

		AudioManager audioManager = (AudioManager)UtopiaActivity.thiz.getSystemService(Context.AUDIO_SERVICE);
		// The value is in the music stream's own steps, from 0 up to GetDeviceMaxVolume.
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static int GetDeviceMaxVolume()
	{
		if(UtopiaActivity.thiz == null)
		{
			Log.e("utopia", "Attempting to access null activity in DeviceUtils.GetDeviceMaxVolume()");
			return 0;
		}

		AudioManager audioManager = (AudioManager)UtopiaActivity.thiz.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public static boolean IsURLSchemeSupported(String scheme)
	{
		boolean supported = true;
		PackageManager pm = UtopiaActivity.thiz.getPackageManager();
		try
		{
			pm.getPackageInfo(scheme.replace("://", ""), PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Uri uri = Uri.parse(scheme);
			Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			List<ResolveInfo> list = pm.queryIntentActivities(appIntent, 0);
			supported = list.size() > 0;
		}

		return supported;
	}

	public static String GetDeviceID()
	{
		// mContext must be set through SetContext beforehand.
		DeviceUuidFactory factory = new DeviceUuidFactory(mContext);
		return factory.getDeviceUuid().toString();
	}

	public static String GetInstallationID(Context context)
	{
		if (context == null)
		{
			Log.i("utopia", "GetInstallationID - NULL CONTEXT");
		}
		// A null context is only logged; it is still passed to the factory.
		InstallationIDFactory factory = new InstallationIDFactory(context);
		return factory.getInstallationID();
	}

	public static String GetLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public static String GetLocale()
	{
		return Locale.getDefault().toString();
	}

	public static void TriggerScreenshot()
	{
		UtopiaActivity.thiz.EnableScreenCapture();
	}

	public static long GetFreeSpaceInBytes()
	{
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both values are long before multiplying, so 1,000,000 blocks of 4096 bytes gives
		// 4,096,000,000, which would overflow int.
		return (availableBlocks * blockSize);
	}

	public static boolean FileExistsInNativeAssets(String filePath)
	{
		try
		{
			// The path is relative to the assets root; a missing asset makes open throw
			// IOException, which is reported as false.
			InputStream stream = UtopiaActivity.thiz.getAssets().open(filePath);

			if (stream != null)
			{
				stream.close();
				return true;
			}

			return false;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	public static void DeleteFile(File a_file)
	{
		if (a_file == null || a_file.exists() == false)
			return;

		if (a_file.isDirectory())
		{
			if (a_file.listFiles() != null)
			{
				// Children are deleted depth-first, because File.delete fails on a directory that
				// still has entries.
				for (File child : a_file.listFiles())
				{
					DeleteFile(child);
				}
			}
		}

		// A failure is logged and the recursion continues, so one stuck file does not stop the
		// rest from being deleted.
		if (a_file.delete() == false)
		{
			UtopiaActivity.logError("Failed to delete file: " + a_file);
		}
	}

	public static void ShowKeyboard()
	{
		UtopiaActivity.ShowKeyboard();
		_keyboardVisible = true;
	}

	public static void HideKeyboard()
	{
		// Forwards only after ShowKeyboard has been called here, so repeated hides are no-ops.
		if (_keyboardVisible == false)
			return;

		UtopiaActivity.HideKeyboard();
		_keyboardVisible = false;
	}

	public static boolean IsDevicePhone()
	{
		final Display display = ((WindowManager)UtopiaActivity.thiz.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Width and height in inches come from pixels divided by dpi. For example, 1080 by 1920 at
		// 440 dpi gives about 2.45 and 4.36 inches, a squared diagonal of about 25, which counts
		// as a phone.
		float x = dm.widthPixels/dm.xdpi;
		float y = dm.heightPixels/dm.ydpi;

		// squared screen diagonal in inches, compared against a 6.5 inch diagonal
		return x*x + y*y < 42.25f;
	}
}
