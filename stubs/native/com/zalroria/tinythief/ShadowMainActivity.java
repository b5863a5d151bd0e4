//Stand-in for the game's native library, which is not here: a Robolectric shadow of MainActivity
//whose native methods log each response that the Java side sends and keep it, in order, for the tests
package com.zalroria.tinythief;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity
{
	private static final String LOG_TAG = "NativeSide";
	public static final List<String> sResponses = new ArrayList<String>();
	
	private static void receive(String response)
	{
		Log.d(LOG_TAG, response);
		sResponses.add(response);
	}
	
	@Implementation
	protected static void NativeUtilsProductInfoReceivedResponse(int productCount, String[] productIds, int[] prices, String[] localizedPrices)
	{
		receive("ProductInfo " + productCount + " " + Arrays.toString(productIds) + " " + Arrays.toString(prices) + " " + Arrays.toString(localizedPrices));
	}
	
	@Implementation
	protected static void NativeUtilsPaymentCompleteResponse(String productId, boolean success)
	{
		receive("PaymentComplete " + productId + " " + success);
	}
	
	@Implementation
	protected static void NativeUtilsRestoreCompletePurchasesResponse(boolean success)
	{
		receive("RestoreComplete " + success);
	}
}
