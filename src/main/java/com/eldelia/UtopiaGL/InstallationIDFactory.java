/*
 * Gives each installation an ID kept in a file in the app's private files folder. The constructor
 * writes a random UUID there if the file is missing, then reads the whole file back, and
 * getInstallationID returns what was read.
 */
package com.eldelia.UtopiaGL;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

class InstallationIDFactory
{
	private static final String INSTALLATION = "INSTALLATION";

	private String installationID;

	InstallationIDFactory(Context context)
	{
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try
		{
			if (!installation.exists())
			{
				FileOutputStream out = new FileOutputStream(installation);
				try
				{
					out.write(UUID.randomUUID().toString().getBytes());
				}
				finally
				{
					out.close();
				}
			}

			RandomAccessFile f = new RandomAccessFile(installation, "r");
			try
			{
				// The file's full length is read, so any text already in the file becomes the ID
				// unchanged.
				byte[] bytes = new byte[(int)f.length()];
				f.readFully(bytes);
				installationID = new String(bytes);
			}
			finally
			{
				f.close();
			}
		}
		catch (IOException e)
		{
			// On any IOException, whether writing or reading, the error is logged and
			// installationID stays null.
			UtopiaActivity.logError("Failed to read installation ID: " + e);
		}
	}

	String getInstallationID()
	{
		return installationID;
	}
}
