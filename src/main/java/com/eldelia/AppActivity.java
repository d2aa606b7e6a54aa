/*
 * Game activity that adds store billing to the expansion-file activity it extends. It starts
 * billing after the parent's onCreate and releases billing and license checking before the parent
 * is destroyed. Activity results go to billing first. Purchase events are forwarded to an
 * analytics tracker with their currency and price.
 */
package com.eldelia;

import android.content.Intent;
import android.os.Bundle;

import com.eldelia.UtopiaGL.GooglePlay.UtopiaLicenseCheck;
import com.eldelia.UtopiaGL.GooglePlayBilling.GooglePlayBilling;
import com.eldelia.UtopiaGL.GooglePlayExpansion.GooglePlayExpansionActivity;
import com.eldelia.UtopiaGL.UtopiaActivity;
import com.eldelia.UtopiaGL.appsflyer.utAppsFlyerImpl;

public class AppActivity extends GooglePlayExpansionActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GooglePlayBilling.init();
	}

	@Override
	protected void onDestroy()
	{
		GooglePlayBilling.free();
		UtopiaLicenseCheck.free();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only results that the billing helper reports as unhandled reach the parent's handler.
		if (!GooglePlayBilling.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void LogPurchaseEvent(String eventName, String price, String currency)
	{
		utAppsFlyerImpl.currencyCode(currency);
		utAppsFlyerImpl.event(eventName, price);

		UtopiaActivity.logInfo("Setting apps flyer purchase with Currency [" + currency + "] and price ["+ price + "]");
	}
}
