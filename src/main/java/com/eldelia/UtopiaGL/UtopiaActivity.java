/*
 * Hosts the game. onCreate stores the instance in the static thiz, which the static helpers here
 * and other classes use, then shows an AppGLSurfaceView and passes pause and resume on to it.
 * Window and keyboard changes are posted to the UI thread so they may be requested from any
 * thread.
 */
package com.eldelia.UtopiaGL;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.eldelia.BuildConfig;

public class UtopiaActivity extends Activity
{
	public static final String LOG_TAG = "utopia";
	public static UtopiaActivity thiz = null;

	AppGLSurfaceView mGLView = null;
	/**
	 * volatile so that a change made on one thread is seen at once by another thread that reads
	 * it.
	 */
	private volatile boolean mScreenCaptureEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set first, so code run during the rest of onCreate can already reach the activity
		// through thiz.
		thiz = this;
		super.onCreate(savedInstanceState);
		DeviceUtils.SetContext(this);

		mGLView = new AppGLSurfaceView(this);
		setContentView(mGLView);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mGLView.onResume();
	}

	public static void logInfo(String message)
	{
		Log.i(LOG_TAG, message);
	}

	public static void logError(String message)
	{
		Log.e(LOG_TAG, message);
	}

	public static boolean isDebugBuild()
	{
		return BuildConfig.DEBUG;
	}

	public void queueEvent(Runnable r)
	{
		// Launcher.waitForGLThread relies on this running r after the events queued before it.
		mGLView.queueEvent(r);
	}

	public boolean ScreenCaptureIsEnabled()
	{
		return mScreenCaptureEnabled;
	}

	public void EnableScreenCapture()
	{
		mScreenCaptureEnabled = true;
	}

	public void DisableScreenCapture()
	{
		mScreenCaptureEnabled = false;
	}

	public void ForceScreenAlwaysOn()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	public void AllowScreenTurnOff()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	//The activity opens no alert dialog of its own
	public static boolean IsAlertDialogActive()
	{
		return false;
	}

	public static void ShowKeyboard()
	{
		thiz.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The view is made focusable and focused first, so the soft keyboard has a target
				// to attach to.
				thiz.mGLView.setFocusableInTouchMode(true);
				thiz.mGLView.requestFocus();
				InputMethodManager imm = (InputMethodManager)thiz.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(thiz.mGLView, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	public static void HideKeyboard()
	{
		thiz.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager)thiz.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the game view's window token, so it closes the keyboard open for that
				// window.
				imm.hideSoftInputFromWindow(thiz.mGLView.getWindowToken(), 0);
			}
		});
	}

	//Called by the engine when a purchase completes; AppActivity hands it to analytics
	public void LogPurchaseEvent(String eventName, String price, String currency)
	{
		logInfo("No purchase analytics for [" + eventName + "]");
	}
}
