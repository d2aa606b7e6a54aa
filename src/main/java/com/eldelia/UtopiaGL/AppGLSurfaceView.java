/*
 * Full-screen GL view that owns the native renderer and feeds it touch and lifecycle events. Each
 * event goes through queueEvent, so native calls run on the GL thread rather than the UI thread.
 * Two Handlers created in the constructor drive repeating timers: one re-hides the system bars
 * every 5 seconds, and the other lets the screen turn off after 3 minutes without touch. Every
 * touch and every resume restarts both timers. DisableScreenTimeOut and EnableScreenTimeOut switch
 * the screen timer off and on.
 */
package com.eldelia.UtopiaGL;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class AppGLSurfaceView extends GLSurfaceView
{
	private AppRenderer _renderer = null;

	public AppGLSurfaceView(Context context)
	{
		super(context);
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		_renderer = new AppRenderer((Activity)context);

		//This needs to be set before setting the renderer
		if (JNILib.utopiaRequiresRGBA8ColorFormatting())
		{
			// GLSurfaceView only accepts a config chooser before setRenderer, so this branch must
			// stay above it; it asks for 8 bits per colour channel, alpha, depth and stencil.
			setEGLConfigChooser(8, 8, 8, 8, 8, 8);
			getHolder().setFormat(PixelFormat.RGBA_8888);
		}

		setRenderer(_renderer);

		// The Handlers are bound to the looper of the constructing thread, and the timers below
		// need them to exist before they run. UtopiaActivity.thiz must already be set, because
		// ResetScreenTimeOut calls it directly.
		mHandler = new Handler();
		ResetHandler();

		mScreenTimeOutHandler = new Handler();
		ResetScreenTimeOut();
	}

	@Override
	public void onPause()
	{
		// The native side is told about the pause before super.onPause stops the GL thread, and
		// the bar timer is cancelled so it does not run while paused.
		queueNativeAddEvent(7, 0, 0, 0, 0, 0, 0, 0, 0);
		mHandler.removeCallbacks(mTimeOutSystemBar);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		ResetHandler();
		ResetScreenTimeOut();
		queueNativeAddEvent(8, 0, 0, 0, 0, 0, 0, 0, 0);
		super.onResume();
	}

	/**
	 * The Runnable reposts itself, so once started it re-hides the bars every 5000 ms until
	 * removeCallbacks cancels it.
	 */
	private Runnable mTimeOutSystemBar = new Runnable()
	{
		@Override
		public void run()
		{
			hideSystemBar();
			mHandler.postDelayed(mTimeOutSystemBar, 5000);
		}
	};
	private Handler mHandler;

	private boolean mScreenTimeOutEnabled = true;

	/**
	 * This runs only if no touch or reset has rescheduled it within 180000 ms.
	 */
	private Runnable mScreenTimeOut = new Runnable()
	{
		@Override
		public void run()
		{
			if(UtopiaActivity.thiz != null)
				UtopiaActivity.thiz.AllowScreenTurnOff();
		}
	};
	private Handler mScreenTimeOutHandler;

	/**
	 * Any touch restores the hidden bars and restarts both timers. The event is then translated
	 * into type-3 native events, with nParam2 set to 1 for down, 4 for up, 2 for move and 5 for
	 * cancel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		hideSystemBar();
		ResetHandler();
		ResetScreenTimeOut();

		//e.getAction() returns a pointer in the bitfield. We need to mask off to find index
		int action = e.getAction();
		// Example: action 0x0105 gives pointer index 1, and masking it with ACTION_MASK gives 5,
		// which is ACTION_POINTER_DOWN.
		int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int hSize = e.getHistorySize();

		switch (action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				queueNativeAddEvent(3, e.getEventTime(), e.getPointerId(pointerIndex), 1, 1, e.getX(pointerIndex), e.getY(pointerIndex), 0, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				queueNativeAddEvent(3, e.getEventTime(), e.getPointerId(pointerIndex), 4, 1, e.getX(pointerIndex), e.getY(pointerIndex), 0, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				//for all pointers, read in historical data as well
				for(pointerIndex =0; pointerIndex < e.getPointerCount(); pointerIndex++)
				{
					// For each pointer, the batched history samples are sent oldest first,
					// followed by the current position, so the native side receives every
					// intermediate point in time order.
					int pointerID = e.getPointerId(pointerIndex);

					for (int historyIndex = 0; historyIndex < hSize; historyIndex++)
						queueNativeAddEvent(3, e.getHistoricalEventTime(historyIndex), pointerID, 2, 1, e.getHistoricalX(pointerIndex, historyIndex), e.getHistoricalY(pointerIndex, historyIndex), 0, 0);
					queueNativeAddEvent(3, e.getEventTime(), pointerID, 2, 1, e.getX(pointerIndex), e.getY(pointerIndex), 0, 0);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				queueNativeAddEvent(3, e.getEventTime(), 0, 5, 1, 0, 0, 0, 0);
				break;
		}

		// Every touch is consumed, so this view keeps receiving the moves and ups of each gesture.
		return true;
	}

	public void queueNativeAddEvent(final int type, final long time, final int nParam1, final int nParam2, final int nParam3, final float fParam1, final float fParam2, final float fParam3, final float fParam4)
	{
		// The anonymous subclass captures the final parameters and makes the native call when the
		// GL thread runs the queued Runnable.
		queueEvent(new EventRunnable(type, time, nParam1, nParam2, nParam3, fParam1, fParam2, fParam3, fParam4)
		{
			public void run()
			{
				JNILib.utopiaAddEvent(type, time, nParam1, nParam2, nParam3, fParam1, fParam2, fParam3, fParam4);
			}
		});
	}

	public void hideSystemBar()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			int flags = 0;
			flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

			// From API 19 on, the navigation bar is also hidden, and sticky immersive mode lets a
			// swipe show the bars briefly without clearing the flags.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			setSystemUiVisibility(flags);
		}
		else
		{
			//API < 16
			if(UtopiaActivity.thiz != null)
			{
				UtopiaActivity.thiz.getWindow ().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	/**
	 * Removing the pending callback before posting keeps only one bar timer queued, so repeated
	 * touches push the deadline back rather than stacking callbacks.
	 */
	private void ResetHandler()
	{
		mHandler.removeCallbacks(mTimeOutSystemBar);
		mHandler.postDelayed(mTimeOutSystemBar, 5000);
	}


	/**
	 * Keeps the screen on indefinitely; ResetScreenTimeOut does nothing until EnableScreenTimeOut
	 * is called.
	 */
	public void DisableScreenTimeOut()
	{
		UtopiaActivity.thiz.ForceScreenAlwaysOn();

		mScreenTimeOutHandler.removeCallbacks(mScreenTimeOut);
		mScreenTimeOutEnabled = false;
	}

	public void EnableScreenTimeOut()
	{
		mScreenTimeOutEnabled = true;
		ResetScreenTimeOut();
	}

	/**
	 * Each reset forces the screen on again and restarts the 180000 ms (3 minute) countdown that
	 * ends in AllowScreenTurnOff.
	 */
	private void ResetScreenTimeOut()
	{
		if(mScreenTimeOutEnabled)
		{
			UtopiaActivity.thiz.ForceScreenAlwaysOn();

			mScreenTimeOutHandler.removeCallbacks(mScreenTimeOut);
			mScreenTimeOutHandler.postDelayed(mScreenTimeOut, 180000);
		}
	}

	public void SetPreventRenderUntilInitComplete(boolean prevent)
	{
		if (_renderer != null)
			_renderer.SetPreventRenderUntilInitComplete(prevent);
		else
			Log.i(UtopiaActivity.LOG_TAG,"UtopiaActivity" + "::AppGLSurfaceView" + "SetPreventRenderUntilInitComplete() - failed! _renderer is null!");
	}
}
