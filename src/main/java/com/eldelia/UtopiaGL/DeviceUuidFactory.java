/*
 * Gives the app a device UUID that stays fixed once made. The constructor loads it from private
 * shared preferences or, on first run, creates and stores one, and getDeviceUuid only returns it.
 */
package com.eldelia.UtopiaGL;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

class DeviceUuidFactory
{
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";

	private UUID uuid;

	DeviceUuidFactory(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);

		if (id != null)
		{
			uuid = UUID.fromString(id);
		}
		else
		{
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			if (androidId != null)
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
			else
				uuid = UUID.randomUUID();

			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	UUID getDeviceUuid()
	{
		return uuid;
	}
}
