// Stand-in for the native engine library ("utopia") that JNILib loads, which these machines lack:
// a Robolectric shadow that keeps what the engine is told and answers from state a test can set.
package com.eldelia.UtopiaGL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(JNILib.class)
public class ShadowJNILib
{
	public static final List<String> events = new CopyOnWriteArrayList<String>();
	public static volatile String eventThread;
	public static volatile int initCount;
	public static volatile int width;
	public static volatile int height;
	public static volatile int framesRun;
	public static volatile Boolean screenshotSaved;
	public static volatile int supportedOrientations;
	public static volatile boolean appRunning;
	public static volatile boolean requiresRGBA8;

	public static void reset()
	{
		events.clear();
		eventThread = null;
		initCount = width = height = framesRun = 0;
		screenshotSaved = null;
		supportedOrientations = 0;
		appRunning = true;
		requiresRGBA8 = false;
	}

	@Implementation
	protected static void __staticInitializer__()
	{
		// Replaces JNILib's static block, so System.loadLibrary("utopia") never runs, unlike the
		// real class; the recorded state is reset instead.
		reset();
	}

	@Implementation
	protected static void utopiaInit()
	{
		initCount++;
	}

	@Implementation
	protected static void utopiaInitGLAndApp(int w, int h)
	{
		width = w;
		height = h;
	}

	@Implementation
	protected static void utopiaResize(int w, int h)
	{
		width = w;
		height = h;
	}

	@Implementation
	protected static void utopiaUpdateAndRender(boolean paused)
	{
		framesRun++;
	}

	@Implementation
	protected static boolean utopiaIsAppRunning()
	{
		return appRunning;
	}

	@Implementation
	protected static int utopiaGetSupportedOrientations()
	{
		return supportedOrientations;
	}

	@Implementation
	protected static boolean utopiaRequiresRGBA8ColorFormatting()
	{
		return requiresRGBA8;
	}

	@Implementation
	protected static void utopiaAddEvent(int type, long time, int nParam1, int nParam2, int nParam3, float fParam1, float fParam2, float fParam3, float fParam4)
	{
		eventThread = Thread.currentThread().getName();
		events.add(type + " " + time + " " + nParam1 + " " + nParam2 + " " + nParam3 + " " + fParam1 + " " + fParam2 + " " + fParam3 + " " + fParam4);
	}

	@Implementation
	protected static void utopiaCompleteScreenshotCapture(boolean success)
	{
		screenshotSaved = success;
	}
}
