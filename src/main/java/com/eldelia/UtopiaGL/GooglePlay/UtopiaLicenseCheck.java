/*
 * Exposes one static free hook, and its body is empty.
 */
package com.eldelia.UtopiaGL.GooglePlay;

public class UtopiaLicenseCheck
{
	// No licence check is started in this code, so there is nothing to release.
	public static void free()
	{
	}
}
