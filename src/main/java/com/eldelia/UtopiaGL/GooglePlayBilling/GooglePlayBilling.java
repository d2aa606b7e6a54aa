/*
 * Connects the activity to the Play Store's in-app billing service and reads purchase results.
 * init creates a connection that only logs connects and disconnects, then binds it through
 * UtopiaActivity.thiz, so thiz must already be set. free unbinds only if that bind succeeded.
 * handleActivityResult logs the outcome of results that carry PURCHASE_REQUEST_CODE. The
 * connection and bound flag are static, so the whole process shares one bind.
 */
package com.eldelia.UtopiaGL.GooglePlayBilling;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.eldelia.UtopiaGL.UtopiaActivity;

public class GooglePlayBilling
{
	//Request code of billing's own purchase request
	public static final int PURCHASE_REQUEST_CODE = 10001;
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	private static ServiceConnection mServiceConn = null;
	private static boolean mBound = false;

	public static void init()
	{
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				UtopiaActivity.logInfo("Billing service connected");
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				UtopiaActivity.logInfo("Billing service disconnected");
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// bindService returns false when the system finds no matching service. mBound keeps that
		// answer so that free never unbinds a connection that was never bound.
		mBound = UtopiaActivity.thiz.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public static void free()
	{
		if (mBound)
		{
			UtopiaActivity.thiz.unbindService(mServiceConn);
			mBound = false;
		}
		mServiceConn = null;
	}

	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results with any other request code return false and stay unclaimed. Every result with
		// this code returns true, even one that has no data.
		if (requestCode != PURCHASE_REQUEST_CODE)
			return false;

		if (data == null)
		{
			UtopiaActivity.logError("Billing purchase result without data");
			return true;
		}

		// A missing RESPONSE_CODE defaults to 0 and counts as success. For example,
		// RESULT_CANCELED with RESPONSE_CODE 1 fails both checks and is logged as a failure.
		int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK)
			UtopiaActivity.logInfo("Billing purchase successful: " + purchaseData);
		else
			UtopiaActivity.logError("Billing purchase failed, result " + resultCode + ", response " + responseCode);

		return true;
	}
}
