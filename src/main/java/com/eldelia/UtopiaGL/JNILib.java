/*
 * Declares the calls into the native "utopia" library, which is loaded once when the class is
 * initialised. It also offers one call the other way, utopiaGetString, which fetches a string
 * resource through the current activity.
 */
package com.eldelia.UtopiaGL;

public class JNILib
{
	static
	{
		System.loadLibrary("utopia");
	}

	public static native void utopiaInit();
	public static native void utopiaInitGLAndApp(int width, int height);
	public static native void utopiaResize(int width, int height);
	public static native void utopiaUpdateAndRender(boolean paused);
	public static native boolean utopiaIsAppRunning();
	public static native int utopiaGetSupportedOrientations();
	public static native boolean utopiaRequiresRGBA8ColorFormatting();
	public static native void utopiaAddEvent(int type, long time, int nParam1, int nParam2, int nParam3, float fParam1, float fParam2, float fParam3, float fParam4);
	public static native void utopiaCompleteScreenshotCapture(boolean success);

	public static String utopiaGetString(int resId)
	{
		// Needs UtopiaActivity.thiz, which onCreate sets; before that, this throws
		// NullPointerException.
		return UtopiaActivity.thiz.getString(resId);
	}
}
