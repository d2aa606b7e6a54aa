/*
 * Robolectric tests of the game view and its renderer. The renderer is fetched through
 * Launcher.renderer and its frame calls are made by hand with a StubGL10 that reads back one fixed
 * colour. The tests cover when frames run, orientation masks, the order and thread of touch
 * events, system-bar hiding, the screen timeout and screenshots.
 */
package com.eldelia.UtopiaGL;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class GameSurfaceTest
{
	private UtopiaActivity activity;
	private AppRenderer renderer;
	private final GL10 gl = StubGL10.create(0xff0000ff);

	@Before
	public void launch() throws Exception
	{
		activity = Launcher.launch().get();
		renderer = Launcher.renderer(activity);
	}

	@Test
	public void frameLoopRendersOnlyAfterSurfaceChangedAndWhileNotHeld()
	{
		// onSurfaceCreated initialises the engine once, but a frame drawn before onSurfaceChanged
		// must not run the engine.
		renderer.onSurfaceCreated(gl, null);
		assertEquals(1, ShadowJNILib.initCount);
		renderer.onDrawFrame(gl);
		assertEquals(0, ShadowJNILib.framesRun);

		renderer.onSurfaceChanged(gl, 640, 480);
		assertEquals(640, ShadowJNILib.width);
		assertEquals(480, ShadowJNILib.height);
		renderer.onDrawFrame(gl);
		assertEquals(1, ShadowJNILib.framesRun);

		// Holding rendering skips the frame, and clearing the hold lets the next frame run.
		activity.mGLView.SetPreventRenderUntilInitComplete(true);
		renderer.onDrawFrame(gl);
		assertEquals(1, ShadowJNILib.framesRun);
		activity.mGLView.SetPreventRenderUntilInitComplete(false);
		renderer.onDrawFrame(gl);
		assertEquals(2, ShadowJNILib.framesRun);
		assertFalse(activity.isFinishing());

		// Once the engine reports that it has stopped, the next frame must finish the activity.
		ShadowJNILib.appRunning = false;
		renderer.onDrawFrame(gl);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void engineOrientationMaskBecomesRequestedOrientation()
	{
		int[][] maskAndOrientation = {
			{ 4, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE },
			{ 15, ActivityInfo.SCREEN_ORIENTATION_SENSOR },
			{ 2, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT },
		};
		// Each mask is set on the shadow and then one frame is drawn, so the requested orientation
		// must be applied during onDrawFrame.
		for (int[] pair : maskAndOrientation)
		{
			ShadowJNILib.supportedOrientations = pair[0];
			renderer.onDrawFrame(gl);
			assertEquals("mask " + pair[0], pair[1], activity.getRequestedOrientation());
		}
	}

	@Test
	public void touchesReachTheEngineOnTheGLThreadWithMoveHistoryFirst() throws Exception
	{
		// Launch already records events, so the list is cleared before the touches.
		ShadowJNILib.events.clear();
		long t = SystemClock.uptimeMillis();
		MotionEvent move = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 15, 25, 0);
		move.addBatch(t + 20, 30, 40, 1, 1, 0);
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		activity.mGLView.dispatchTouchEvent(move);
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 30, 40, 0));
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		Launcher.waitForGLThread(activity);

		// The batched move becomes two events, its older point at t+10 and then its current point
		// at t+20, each with its own time and position.
		assertEquals(Arrays.asList(
			"3 " + t + " 0 1 1 10.0 20.0 0.0 0.0",
			"3 " + (t + 10) + " 0 2 1 15.0 25.0 0.0 0.0",
			"3 " + (t + 20) + " 0 2 1 30.0 40.0 0.0 0.0",
			"3 " + (t + 30) + " 0 4 1 30.0 40.0 0.0 0.0",
			"3 " + (t + 40) + " 0 5 1 0.0 0.0 0.0 0.0"), ShadowJNILib.events);
		// Events must reach the engine on the GL thread, not on the test thread that dispatched
		// the touches.
		assertTrue(ShadowJNILib.eventThread, ShadowJNILib.eventThread.startsWith("GLThread"));
	}

	@Test
	public void touchHidesSystemBarAndScreenMayTurnOffThreeMinutesLater()
	{
		activity.mGLView.setSystemUiVisibility(0);
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A touch sets hide-navigation at once. After the flags are cleared again, fullscreen must
		// be back within five seconds.
		assertTrue((activity.mGLView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		activity.mGLView.setSystemUiVisibility(0);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue((activity.mGLView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

		// With 5 seconds already idled, the screen is still kept on at 175 seconds and released by
		// 185, bracketing three minutes.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(170));
		assertTrue(keepsScreenOn());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(keepsScreenOn());

		// Disabling the timeout keeps the screen on past five minutes. Enabling it again starts a
		// fresh three-minute countdown.
		activity.mGLView.DisableScreenTimeOut();
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(keepsScreenOn());
		activity.mGLView.EnableScreenTimeOut();
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertFalse(keepsScreenOn());
	}

	@Test
	public void triggeredScreenshotIsSavedUnderTheBorderAndReported() throws Exception
	{
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 32, 16);
		// The next frame takes the triggered capture and clears the flag. The save finishes once
		// the main looper and the GL thread have run their queued work, and then success is
		// reported to the engine.
		DeviceUtils.TriggerScreenshot();
		renderer.onDrawFrame(gl);
		assertFalse(activity.ScreenCaptureIsEnabled());
		shadowOf(getMainLooper()).idle();
		Launcher.waitForGLThread(activity);
		assertEquals(Boolean.TRUE, ShadowJNILib.screenshotSaved);

		// One file must appear in a folder under Pictures, named from the date and time as eight
		// digits, a dash and six digits, and it must be handed to the media scanner.
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EldeLia").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{8}-\\d{6}\\.jpg"));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
		Bitmap image = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
		// The 32×16 frame comes back as a 64×48 image. The left-edge pixel at (1, 24) must fall
		// within the given colour range.
		assertEquals(64, image.getWidth());
		assertEquals(48, image.getHeight());
		int edge = image.getPixel(1, 24);
		assertTrue(Color.red(edge) > 200 && Color.green(edge) > 80 && Color.blue(edge) < 60);

		// two more within the same second each get their own file; saved on a thread of their own, so that a hang fails
		HandlerThread saver = new HandlerThread("saver");
		saver.start();
		// _handler is replaced by reflection with a handler on the saver thread, so both saves run
		// there and a hang surfaces at the latch below.
		Field handler = AppRenderer.class.getDeclaredField("_handler");
		handler.setAccessible(true);
		handler.set(renderer, new Handler(saver.getLooper()));
		for (int i = 0; i < 2; i++)
		{
			DeviceUtils.TriggerScreenshot();
			renderer.onDrawFrame(gl);
		}
		CountDownLatch done = new CountDownLatch(1);
		new Handler(saver.getLooper()).post(done::countDown);
		// The latch task is queued after both saves, so it runs only once they are done. Three
		// files then show that captures made within the same second get distinct names.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(3, saved[0].getParentFile().listFiles().length);
	}

	private boolean keepsScreenOn()
	{
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}
}
