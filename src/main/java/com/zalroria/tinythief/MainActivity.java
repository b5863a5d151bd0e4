package com.zalroria.tinythief;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

//The game's activity: it joins the in-app billing handler to the activity's life and to the native side
public class MainActivity extends Activity
{
	InAppBillingHandler mInAppBillingHandler;	//The native side reaches the handler's public calls through it
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mInAppBillingHandler = new InAppBillingHandler(this);
		mInAppBillingHandler.onCreate();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!mInAppBillingHandler.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		mInAppBillingHandler.onDestroy();
		super.onDestroy();
	}
	
	/////////////// NATIVE SIDE ////////////////////////
	
	public static native void NativeUtilsProductInfoReceivedResponse(int productCount, String[] productIds, int[] prices, String[] localizedPrices);
	
	public static native void NativeUtilsPaymentCompleteResponse(String productId, boolean success);
	
	public static native void NativeUtilsRestoreCompletePurchasesResponse(boolean success);
}
