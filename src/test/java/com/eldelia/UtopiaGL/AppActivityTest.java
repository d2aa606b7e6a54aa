/*
 * Robolectric tests of the app as launched. They check that the activity is an AppActivity held in
 * thiz and showing the GL view, that pause and resume reach the engine as events, that billing
 * binds on create and unbinds on destroy, and that purchases reach AppsFlyer.
 */
package com.eldelia.UtopiaGL;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.eldelia.AppActivity;
import com.eldelia.UtopiaGL.GooglePlayBilling.GooglePlayBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
	@Test
	public void launcherStartsTheGameViewAndHandsOnPauseResumeAndDestroy() throws Exception
	{
		ActivityController<UtopiaActivity> controller = Launcher.launch();
		UtopiaActivity activity = controller.get();
		assertTrue(activity instanceof AppActivity);
		assertSame(activity, UtopiaActivity.thiz);
		assertSame(activity.mGLView, ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0));
		// The device ID must already be available right after launch.
		assertTrue(DeviceUtils.GetDeviceID().length() > 0);

		controller.pause().resume();
		Launcher.waitForGLThread(activity);
		// Three events are expected, with types 8, 7 and 8 and all other parameters zero, from the
		// launch followed by one pause and one resume.
		assertEquals("[8 0 0 0 0 0.0 0.0 0.0 0.0, 7 0 0 0 0 0.0 0.0 0.0 0.0, 8 0 0 0 0 0.0 0.0 0.0 0.0]", ShadowJNILib.events.toString());

		controller.pause().stop().destroy();
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void billingBindsOnCreateAndClaimsOnlyItsOwnResults() throws Exception
	{
		ActivityController<UtopiaActivity> controller = Launcher.launch();
		ShadowApplication application = shadowOf(controller.get().getApplication());
		Intent bind = shadowOf(controller.get()).getNextStartedService();
		assertEquals("com.android.vending.billing.InAppBillingService.BIND", bind.getAction());
		assertEquals("com.android.vending", bind.getPackage());
		List<ServiceConnection> bound = new ArrayList<ServiceConnection>(application.getBoundServiceConnections());
		assertEquals(1, bound.size());

		Intent purchase = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\"}");
		// A success, a cancelled purchase and a result with another request code. The first two
		// are claimed as billing's own, and the third is left unclaimed.
		assertTrue(GooglePlayBilling.handleActivityResult(GooglePlayBilling.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, purchase));
		assertTrue(GooglePlayBilling.handleActivityResult(GooglePlayBilling.PURCHASE_REQUEST_CODE, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1)));
		assertFalse(GooglePlayBilling.handleActivityResult(1, Activity.RESULT_OK, purchase));

		controller.pause().stop().destroy();
		// Destroy must unbind exactly the connections bound at launch.
		assertEquals(bound, application.getUnboundServiceConnections());
	}

	@Test
	public void purchaseEventReachesAppsFlyerWithCurrencyAndRevenue() throws Exception
	{
		UtopiaActivity activity = Launcher.launch().get();
		// The launched AppActivity must send this to AppsFlyer, whereas UtopiaActivity's own
		// version only logs it.
		activity.LogPurchaseEvent("af_purchase", "4.99", "EUR");

		AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
		assertEquals("EUR", appsFlyer.currencyCode);
		assertEquals("af_purchase", appsFlyer.eventName);
		assertEquals("4.99", appsFlyer.eventValues.get("af_revenue"));
	}
}
