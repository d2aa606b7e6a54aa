/*
 * Renderer that drives the native engine from the GL thread. onSurfaceCreated and onSurfaceChanged
 * initialise and size the native app. Each onDrawFrame first applies the orientation the native
 * side asks for, then optionally captures the frame, then renders unless either block flag is set.
 * A screenshot is read with glReadPixels on the GL thread and handed to a Handler, which merges it
 * under a border bitmap and saves it as a JPEG off the GL thread. The result is then passed back
 * to native code through UtopiaActivity.thiz.queueEvent. The native side closes the app by
 * reporting it is no longer running, and the activity is then finished.
 */
package com.eldelia.UtopiaGL;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

class AppRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Runs on the Handler's thread with a bitmap that GetOpenGLFrameBitmap may have returned as
	 * null. In that case MergeBitmaps yields null and the native side is told the capture failed.
	 */
	private class MergeAndSaveScreenshotRunnable implements Runnable
	{
		private Bitmap _screenshotBitmap = null;

		MergeAndSaveScreenshotRunnable(Bitmap screenshotBitmap)
		{
			_screenshotBitmap = screenshotBitmap;
		}

		public void run()
		{
			Bitmap border_bitmap = null;

			try
			{
				// If border.png is missing or cannot be decoded, border_bitmap stays null, and the
				// merge and save then fail.
				InputStream bitmapAssetStream = UtopiaActivity.thiz.getAssets().open("border.png");
				border_bitmap = BitmapFactory.decodeStream(bitmapAssetStream);
				bitmapAssetStream.close();
			}
			catch (Exception e)
			{
				if(UtopiaActivity.isDebugBuild())
					e.printStackTrace();
			}

			Bitmap merged_bitmap = MergeBitmaps(_screenshotBitmap, border_bitmap);

			boolean bSavedSuccessfully = SaveBitmapToEldeLiaGallery(merged_bitmap);

			// Native code is always notified, on success or failure, so it is never left waiting
			// for a capture result.
			UtopiaActivity.thiz.queueEvent(new CompleteScreenshotCaptureRunnable(bSavedSuccessfully));
		}

		private class CompleteScreenshotCaptureRunnable implements Runnable
		{
			private boolean success;

			CompleteScreenshotCaptureRunnable(boolean success)
			{
				this.success = success;
			}

			@Override
			public void run()
			{
				JNILib.utopiaCompleteScreenshotCapture(success);
			}
		}
	}

	/**
	 * Set from outside through SetPreventRenderUntilInitComplete; while true, frames skip native
	 * rendering but still update orientation and screenshots.
	 */
	private boolean _preventRenderUntilInitComplete = false;
	/**
	 * Starts true and is set true again whenever a surface is created, so no frame renders between
	 * a new GL context and the first onSurfaceChanged.
	 */
	private boolean _preventRenderUntilSurfaceChanged = true;
	private int _width = 0;
	private int _height = 0;

	private Activity _activity;
	/**
	 * Created in the constructor, so screenshot work posted from the GL thread runs on the
	 * constructing thread's looper.
	 */
	private Handler _handler = new Handler();

	AppRenderer(Activity activity)
	{
		_activity = activity;
	}


	public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config)
	{
		JNILib.utopiaInit();
		// A new surface means the native side must be re-initialised, so rendering waits for the
		// next onSurfaceChanged.
		_preventRenderUntilSurfaceChanged = true;
	}

	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		// The surface size is stored because screenshot capture needs it and is skipped while
		// either dimension is 0.
		JNILib.utopiaInitGLAndApp(w, h);
		JNILib.utopiaResize(w, h);
		_width = w;
		_height = h;
		_preventRenderUntilSurfaceChanged = false;
	}

	public void onDrawFrame(GL10 gl)
	{
		if(UtopiaActivity.thiz == null)
			return;

		// Orientation is checked on every frame, even when rendering is blocked.
		UpdateOrientation();

		// Capture is one-shot: DisableScreenCapture clears the request after the first frame
		// taken, so TriggerScreenshot yields exactly one image.
		if(UtopiaActivity.thiz.ScreenCaptureIsEnabled() && _width != 0 && _height != 0)
		{
			Bitmap b = GetOpenGLFrameBitmap(gl);

			_handler.post(new MergeAndSaveScreenshotRunnable(b));

			UtopiaActivity.thiz.DisableScreenCapture();
		}

		if(_preventRenderUntilSurfaceChanged || _preventRenderUntilInitComplete)
			return;

		JNILib.utopiaUpdateAndRender(false);

		//if app step calls to kill app, destroy activity
		if (!JNILib.utopiaIsAppRunning())
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				UtopiaActivity.thiz.finishAndRemoveTask();
			else
				UtopiaActivity.thiz.finish();
		}
	}

	private Bitmap GetOpenGLFrameBitmap(GL10 gl)
	{
		Bitmap bmp = null;
		try
		{
			// Two full-frame int arrays are allocated, so a 1080 by 1920 surface needs about
			// 2,073,600 ints (around 8 MB) each. An out-of-memory error is an Error, not an
			// Exception, so the catch below would not handle it.
			int[] iUpsideDownPixelBuffer = new int[_width * _height];
			int[] iPixelBuffer = new int[_width * _height];
			IntBuffer intBBuffer = IntBuffer.wrap(iUpsideDownPixelBuffer);
			intBBuffer.position(0);

			gl.glReadPixels(0, 0, _width, _height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBBuffer);

			// Convert upsidedown int array to bitmap
			for (int y = 0; y < _height; ++y)
			{
				for (int x = 0; x < _width; ++x)
				{
					int pix = iUpsideDownPixelBuffer[y * _width + x];
					// Keeps alpha and green in place and swaps the bytes at bit 16 and bit 0, so
					// 0x11223344 becomes 0x11443322. This converts the int read back from the RGBA
					// bytes into the ARGB layout that the bitmap expects.
					pix = ((pix & 0xff00ff00))	|
							((pix & 0x00ff0000) >> 16)	|
							((pix & 0x000000ff) << 16);
					// GL rows start at the bottom of the screen, so row y is written to row
					// height-1-y; with height 4, row 0 lands in row 3.
					iPixelBuffer[(_height - y - 1) * _width + x] = pix;
				}
			}

			bmp = Bitmap.createBitmap(iPixelBuffer, _width, _height, Bitmap.Config.ARGB_8888);
		}
		catch (Exception e)
		{
			if(UtopiaActivity.isDebugBuild())
				e.printStackTrace();
		}

		return bmp;
	}

	/**
	 * Returns null unless both bitmaps exist. The result always has the border's size: the
	 * screenshot is scaled to fill it, and the border is drawn on top.
	 */
	private Bitmap MergeBitmaps(Bitmap screenshot, Bitmap border)
	{
		Bitmap merged = null;

		if(screenshot != null && border != null)
		{
			merged = Bitmap.createBitmap(border.getWidth(), border.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(merged);

			Rect dst = new Rect(0,0, border.getWidth(), border.getHeight());

			Rect src = new Rect(0,0, screenshot.getWidth(), screenshot.getHeight());

			canvas.drawBitmap(screenshot, src, dst, null);
			canvas.drawBitmap(border, 0,0, null);
		}

		return merged;
	}

	/**
	 * Returns true only when the file was created and JPEG compression succeeded; a null bitmap, a
	 * folder or file that cannot be created, or any exception gives false.
	 */
	private boolean SaveBitmapToEldeLiaGallery(Bitmap bitmap)
	{
		boolean bSuccess = false;

		if(bitmap == null)
			return false;

		try
		{
			// Images go to a fixed subfolder of the shared public Pictures directory, which is
			// created on first use.
			String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/EldeLia/";
			File folder = new File(folderPath);
			if (!folder.exists() && !folder.mkdirs())
			{
				Log.e(UtopiaActivity.LOG_TAG, "Failed to create directories");
			}
			else
			{
				Date date = new Date();
				String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(date);
				String filename = timeStamp + ".jpg";

				File destinationFile = new File(folder, filename);
				int copy = 0;

				// When the timestamp name is taken, names built from date.toString() with an
				// increasing counter are tried until one is free.
				while(destinationFile.exists())
				{
					filename = date.toString() + "-" + (++copy) + ".jpg";
					destinationFile = new File(folder, filename);
				}

				if (!destinationFile.createNewFile())
				{
					Log.e(UtopiaActivity.LOG_TAG, "Failed to create image file");
				}
				else
				{
					// Open output stream
					FileOutputStream out = new FileOutputStream(destinationFile);
					boolean bCompressed;
					try
					{
						// Store image to file
						bCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						// A failed compression is logged but the stream is still flushed and
						// closed; bSuccess then stays false.
						if(!bCompressed)
						{
							Log.e(UtopiaActivity.LOG_TAG, "Failed compress JPEG");
						}

						out.flush();
					}
					finally
					{
						out.close();
					}

					// The media scanner is notified so the image shows up in gallery apps without
					// a rescan.
					String[] paths = new String[] { destinationFile.getAbsolutePath() };
					MediaScannerConnection.scanFile(
							UtopiaActivity.thiz.getBaseContext(), paths, null, null);

					bSuccess = bCompressed;
				}
			}
		}
		catch(Exception e)
		{
			if(UtopiaActivity.isDebugBuild())
				e.printStackTrace();
		}

		return bSuccess;
	}

	private void UpdateOrientation()
	{
		//get game supported screen orientations from native
		int supportedOrientations = JNILib.utopiaGetSupportedOrientations();

		int desiredAndroidOrientation = 0x00;

		//If we support a portrait and landscape orientation
		if ((supportedOrientations & 0x3) != 0 && (supportedOrientations & 0xC) != 0)
		{
			desiredAndroidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}
		//we must only support a portrait orientation
		else if ((supportedOrientations & 0x3) != 0)
		{
			//need API 9 or greater for specific reverse layout orientation
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			{
				//if we support both, set sensor specific portrait
				if ((supportedOrientations & 0x3) == 0x3)
				{
					desiredAndroidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				}
				//if we do not support normal portrait, set reverse-portrait!
				else if ((supportedOrientations & 0x1) == 0)
				{
					if ((supportedOrientations & 0x2) != 0)
					{
						desiredAndroidOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					}
					else
					{ //if we do not support any portrait, do not set a requested orientation
						desiredAndroidOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
					}
				}
				else //we support at least normal portrait
				{
					desiredAndroidOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
			}
			else //pre API 9!!!
			{
				desiredAndroidOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
		//check if we support either landscape orientation
		else if ((supportedOrientations & 0xC) != 0)
		{
			//need API 9 or greater for specific reverse layout orientation
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			{
				//if we support both, set sensor specific landscape
				if ((supportedOrientations & 0xC) == 0xC)
				{
					desiredAndroidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				}
				//if we do not support normal landscape, set reverse-landscape!
				else if ((supportedOrientations & 0x4) == 0)
				{
					if ((supportedOrientations & 0x8) != 0)
					{
						desiredAndroidOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					}
					else
					{//if we do not support any orientation, do not set a requested orientation
						desiredAndroidOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
					}
				}
				else //we support at least normal landscape
				{
					desiredAndroidOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
			}
		}
		else //we support no orientations!
		{
			//unspecified orientation parameter is an indication of no requested orientation
			desiredAndroidOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}

		// The orientation is requested only when it differs, so calling this on every frame does
		// not keep asking the activity for the same value.
		if(_activity.getRequestedOrientation() != desiredAndroidOrientation)
		{
			_activity.setRequestedOrientation(desiredAndroidOrientation);
		}
	}

	public void SetPreventRenderUntilInitComplete(boolean prevent)
	{
		_preventRenderUntilInitComplete = prevent;
	}

}
