/*
 * Launches MainActivity from the package's launch intent under Robolectric, then drives its
 * billing handler directly and checks, in order, the responses that the shadow records for the
 * native side. The stub store and the response list are static, so each test empties both first;
 * otherwise products, purchases and responses would carry over between tests. A buy screen is
 * answered by feeding a result for the last started activity back into the activity, whose
 * onActivityResult passes it to the handler.
 */
package com.zalroria.tinythief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.iab_util.IabHelper;
import com.android.vending.billing.iab_util.TestStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private static final String PACKAGE = "com.zalroria.tinythief";
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;
	private InAppBillingHandler mHandler;
	
	@Before
	public void startFromLauncher()
	{
		TestStore.clear();
		ShadowMainActivity.sResponses.clear();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
		// Fails here if the launcher entry resolves to any activity other than MainActivity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs the activity through create and on to resume, so the handler already exists
		// once this returns.
		mController = Robolectric.buildActivity(MainActivity.class, launch).setup();
		mActivity = mController.get();
		// Reachable only because the test shares MainActivity's package and the field is
		// package-private.
		mHandler = mActivity.mInAppBillingHandler;
	}
	
	//Answers the buy screen that the last purchase opened; a paid answer names the product bought
	private void answerBuyScreen(int resultCode, String paidSku)
	{
		// A response code of 0 counts as paid in the stub only together with RESULT_OK; with
		// RESULT_CANCELED the stub reports a failure whatever the data holds.
		Intent data = new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)
			.putExtra(IabHelper.INAPP_PURCHASE_DATA, "{\"productId\":\"" + paidSku + "\"}");
		shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivity(), resultCode, data);
	}
	
	@Test
	public void startsAndStopsBillingWithTheActivity()
	{
		assertEquals(PACKAGE, mActivity.getPackageName());
		mHandler.retrieveProductInformation(new String[] {"gold"});
		// The store sells nothing yet, so gold comes back with -1 as both its price and its
		// localized price.
		assertEquals(List.of("ProductInfo 1 [gold] [-1] [-1]"), ShadowMainActivity.sResponses);
		
		// Once the activity is destroyed, a further query must add no response.
		mController.destroy();
		mHandler.retrieveProductInformation(new String[] {"gold"});
		assertEquals(1, ShadowMainActivity.sResponses.size());
	}
	
	@Test
	public void reportsThePricesOfTheProductsTheStoreSells()
	{
		TestStore.sell("gold", "$0.99");
		TestStore.sell("unlock_levels", "$4.99");
		mHandler.retrieveProductInformation(new String[] {"gold", "unlock_levels", "gems"});
		// The sold products keep their localized prices but get 0 as their integer price; gems,
		// which is not sold, gets -1 in both arrays.
		assertEquals(List.of("ProductInfo 3 [gold, unlock_levels, gems] [0, 0, -1] [$0.99, $4.99, -1]"), ShadowMainActivity.sResponses);
	}
	
	@Test
	public void buysConsumablesAndKeepsUnlocks()
	{
		mHandler.requestPayment("gold");
		answerBuyScreen(Activity.RESULT_CANCELED, "gold");
		mHandler.requestPayment("gold");
		answerBuyScreen(Activity.RESULT_OK, "gold");
		mHandler.requestPayment("unlock_levels");
		answerBuyScreen(Activity.RESULT_OK, "unlock_levels");
		mHandler.requestPayment("unlock_levels");
		
		// The cancelled buy is reported with the product id unused. Paid gold is consumed, so the
		// store no longer owns it. Buying the owned unlock again reports success without opening a
		// buy screen.
		assertEquals(List.of("PaymentComplete unused false", "PaymentComplete gold true",
			"PaymentComplete unlock_levels true", "PaymentComplete unlock_levels true"), ShadowMainActivity.sResponses);
		assertFalse(TestStore.owns("gold"));
		assertTrue(TestStore.owns("unlock_levels"));
	}
	
	@Test
	public void refusesASecondPurchaseWhileTheBuyScreenWaits()
	{
		mHandler.requestPayment("gold");
		mHandler.requestPayment("gems");
		// Only the second request answers while the first buy screen still waits, and it is
		// refused; the stub would throw if a second purchase flow were launched.
		assertEquals(List.of("PaymentComplete unused false"), ShadowMainActivity.sResponses);
	}
	
	@Test
	public void restoresOwnedPurchasesOnlyAfterAPriceQuery()
	{
		TestStore.own("unlock_levels");
		TestStore.own("gold");
		mHandler.restoreCompletedPurchases();
		mHandler.retrieveProductInformation(new String[] {"unlock_levels", "gold"});
		mHandler.restoreCompletedPurchases();
		
		// Restoring before any price query fails. After the query, the owned unlock is reported as
		// a payment and kept. Owned gold is consumed without any report.
		assertEquals(List.of("RestoreComplete false", "ProductInfo 2 [unlock_levels, gold] [-1, -1] [-1, -1]",
			"PaymentComplete unlock_levels true", "RestoreComplete true"), ShadowMainActivity.sResponses);
		assertFalse(TestStore.owns("gold"));
		assertTrue(TestStore.owns("unlock_levels"));
	}
}
