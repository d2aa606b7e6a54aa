// Stand-in for the AppsFlyer SDK's AppsFlyerLib, which is served only as an AAR and reports to a
// service these machines can't reach: the three members the game calls, keeping what they are told.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib
{
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public String currencyCode;
	public String eventName;
	public Map<String, Object> eventValues;

	public static AppsFlyerLib getInstance()
	{
		return instance;
	}

	public void setCurrencyCode(String currencyCode)
	{
		this.currencyCode = currencyCode;
	}

	public void logEvent(Context context, String eventName, Map<String, Object> eventValues)
	{
		// Only records and logs the event; the real SDK reports it to AppsFlyer's servers.
		this.eventName = eventName;
		this.eventValues = eventValues;
		Log.i("AppsFlyer", "event " + eventName + " " + eventValues + " in " + currencyCode);
	}
}
