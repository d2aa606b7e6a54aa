/*
 * Helpers for the Robolectric tests. launch clears ShadowJNILib and starts whatever activity the
 * package's launch intent names. renderer reads the view's private _renderer by reflection.
 */
package com.eldelia.UtopiaGL;

import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

// Starts the app as the launcher does, and waits for the GL thread, for the tests.
class Launcher
{
	@SuppressWarnings("unchecked")
	static ActivityController<UtopiaActivity> launch() throws Exception
	{
		ShadowJNILib.reset();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent, so tests run the activity declared as the
		// launcher, which may be a subclass of UtopiaActivity.
		Class<UtopiaActivity> activityClass = (Class<UtopiaActivity>)Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible, and the window is then given
		// focus.
		return Robolectric.buildActivity(activityClass, intent).setup().windowFocusChanged(true);
	}

	static void waitForGLThread(UtopiaActivity activity) throws InterruptedException
	{
		final CountDownLatch done = new CountDownLatch(1);
		activity.queueEvent(done::countDown);
		// Fails the test if the GL thread has not run the runnable within five seconds.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	static AppRenderer renderer(UtopiaActivity activity) throws Exception
	{
		Field field = AppGLSurfaceView.class.getDeclaredField("_renderer");
		field.setAccessible(true);
		return (AppRenderer)field.get(activity.mGLView);
	}
}
