/*
 * Forwards purchase data to the AppsFlyer SDK. currencyCode sets the currency, and event logs a
 * named event with the price under af_revenue, using UtopiaActivity.thiz as the context.
 */
package com.eldelia.UtopiaGL.appsflyer;

import com.appsflyer.AppsFlyerLib;
import com.eldelia.UtopiaGL.UtopiaActivity;

import java.util.HashMap;
import java.util.Map;

public class utAppsFlyerImpl
{
	public static void currencyCode(String currency)
	{
		AppsFlyerLib.getInstance().setCurrencyCode(currency);
	}

	public static void event(String eventName, String price)
	{
		Map<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put("af_revenue", price);
		AppsFlyerLib.getInstance().logEvent(UtopiaActivity.thiz, eventName, eventValues);
	}
}
