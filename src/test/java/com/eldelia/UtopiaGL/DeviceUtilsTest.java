/*
 * Robolectric tests of DeviceUtils, each run on a freshly launched activity. They cover alerts and
 * the exit dialog, ringer and volume, URL schemes, IDs, locale, storage, assets and file deletion,
 * the keyboard and phone size. shownAlert runs all pending main-looper work before taking the
 * latest dialog, so a dialog queued from DeviceUtils is already on screen.
 */
package com.eldelia.UtopiaGL;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest
{
	private UtopiaActivity activity;

	@Before
	public void launch() throws Exception
	{
		activity = Launcher.launch().get();
	}

	private AlertDialog shownAlert()
	{
		shadowOf(getMainLooper()).idle();
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	@Test
	public void infoAlertShowsOnceAtATimeAndSkipsAfterDisable()
	{
		DeviceUtils.DisplayInfoAlert("Title", "Message", "OK");
		AlertDialog alert = shownAlert();
		assertEquals("Message", shadowOf(alert).getMessage());
		assertEquals("Title", shadowOf(alert).getTitle());
		assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertTrue(DeviceUtils.IsAlertActive());

		DeviceUtils.DisplayInfoAlert(null, "Second", "OK");
		// While one alert is up, a second call shows nothing, so the shown-dialog count stays at
		// 1.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		DeviceUtils.DismissDialog();
		assertFalse(alert.isShowing());
		assertFalse(DeviceUtils.IsAlertActive());

		DeviceUtils.DisableNextInfoAlert();
		// DisableNextInfoAlert drops only the next call: "Skipped" adds no dialog, but "Shown"
		// after it does.
		DeviceUtils.DisplayInfoAlert(null, "Skipped", "OK");
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		DeviceUtils.DisplayInfoAlert(null, "Shown", "OK");
		alert = shownAlert();
		assertEquals("Shown", shadowOf(alert).getMessage());
		// Closing through the button, rather than DismissDialog, must also clear IsAlertActive
		// once the looper has run.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(DeviceUtils.IsAlertActive());
	}

	@Test
	public void exitDialogNoClosesItAndYesFinishes()
	{
		DeviceUtils.DisplayExitDialog();
		AlertDialog dialog = shownAlert();
		assertEquals(activity.getString(R.string.string_exit), shadowOf(dialog).getMessage());
		assertEquals(activity.getString(R.string.string_no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// No closes the dialog but leaves the activity running, while Yes below finishes it; both
		// clear the alert flag.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(DeviceUtils.IsAlertActive());
		assertFalse(activity.isFinishing());

		DeviceUtils.DisplayExitDialog();
		shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertFalse(DeviceUtils.IsAlertActive());
	}

	@Test
	public void soundStateFollowsRingerModeAndMusicStream()
	{
		AudioManager audio = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate both count as muted, and only normal mode does not.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(DeviceUtils.IsDeviceMuted());
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(DeviceUtils.IsDeviceMuted());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(DeviceUtils.IsDeviceMuted());

		// Volume and maximum come from the music stream: with a maximum of 15 and a level of 7,
		// the getters give 7 and 15.
		shadowOf(audio).setStreamMaxVolume(15);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		assertEquals(7, DeviceUtils.GetDeviceVolume());
		assertEquals(15, DeviceUtils.GetDeviceMaxVolume());
	}

	@Test
	public void urlSchemeSupportedByInstalledPackageOrHandlingActivity()
	{
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "otherapp";
		packageManager.installPackage(installed);
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "com.example.viewer";
		handler.activityInfo.name = "ViewerActivity";
		packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("viewer://")), handler);

		assertTrue(DeviceUtils.IsURLSchemeSupported("otherapp://"));
		assertTrue(DeviceUtils.IsURLSchemeSupported("viewer://"));
		assertFalse(DeviceUtils.IsURLSchemeSupported("nothing://"));
	}

	@Test
	public void deviceAndInstallationIdsStayTheSame()
	{
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		String deviceId = DeviceUtils.GetDeviceID();
		// The ID must be the name-based UUID of the UTF-8 bytes of ANDROID_ID "a1b2c3d4". A later
		// change of ANDROID_ID must leave it as it was.
		assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4".getBytes(StandardCharsets.UTF_8)).toString(), deviceId);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "changed");
		assertEquals(deviceId, DeviceUtils.GetDeviceID());

		String installationId = DeviceUtils.GetInstallationID(activity);
		assertFalse(installationId.isEmpty());
		assertEquals(installationId, DeviceUtils.GetInstallationID(activity));
	}

	@Test
	public void languageAndLocaleFollowTheDefaultLocale()
	{
		Locale before = Locale.getDefault();
		try
		{
			// The old default locale is restored in finally, so a failure here cannot change the
			// locale for other tests.
			Locale.setDefault(Locale.FRANCE);
			assertEquals("fr", DeviceUtils.GetLanguage());
			assertEquals("fr_FR", DeviceUtils.GetLocale());
		}
		finally
		{
			Locale.setDefault(before);
		}
	}

	@Test
	public void storageAssetsAndFileDeletion() throws Exception
	{
		// Registers 100 total, 20 free and 10 available blocks. Expecting 10 times BLOCK_SIZE
		// shows that available blocks are counted, not free ones.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, DeviceUtils.GetFreeSpaceInBytes());

		assertTrue(DeviceUtils.FileExistsInNativeAssets("border.png"));
		assertFalse(DeviceUtils.FileExistsInNativeAssets("missing.png"));

		File folder = new File(activity.getFilesDir(), "saves");
		new File(folder, "slot").mkdirs();
		assertTrue(new File(folder, "a.sav").createNewFile());
		assertTrue(new File(folder, "slot/b.sav").createNewFile());
		// DeleteFile must remove a folder together with its files and subfolders. A null argument
		// and a folder that is already gone must not throw.
		DeviceUtils.DeleteFile(folder);
		assertFalse(folder.exists());
		DeviceUtils.DeleteFile(null);
		DeviceUtils.DeleteFile(folder);
	}

	@Test
	public void keyboardShownAndHiddenForTheGameView()
	{
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		DeviceUtils.ShowKeyboard();
		// The main looper is idled after each call so that work the call posts to the main thread
		// has run before the keyboard state is read.
		shadowOf(getMainLooper()).idle();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		DeviceUtils.HideKeyboard();
		shadowOf(getMainLooper()).idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void phoneUnderSixAndAHalfInchDiagonal() throws Exception
	{
		// At 160 dp per inch, the diagonals come to about 4.6 inches for 360×640 dp and 9.4 inches
		// for 800×1280 dp, either side of 6.5 inches.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		assertTrue(DeviceUtils.IsDevicePhone());
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
		assertFalse(DeviceUtils.IsDevicePhone());
	}
}
