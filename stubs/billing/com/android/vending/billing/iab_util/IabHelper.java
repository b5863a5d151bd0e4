//Stand-in for Google Play in-app billing and the store behind it, which are not here.
//One store serves every helper. It sells nothing and owns nothing, so it answers unpaid, until a test gives it products or purchases.
//Every call answers at once, on the caller's thread.
package com.android.vending.billing.iab_util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper
{
	private static final String ACTION_BUY = "com.android.vending.billing.BUY";
	private static final String EXTRA_SKU = "sku";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	
	static final Map<String, String> sProducts = new HashMap<String, String>();	//sku -> localized price
	static final Set<String> sOwned = new HashSet<String>();	//skus the user owns
	
	private String mPublicKey;
	private boolean mSetupDone = false;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;	//Set while a buy screen waits
	private int mPurchaseRequestCode;
	
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}
	
	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}
	
	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
	
	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
	
	/**
	 * The context is ignored and the key is only stored. The real helper checks each purchase's
	 * signature against this key, which the stub never does.
	 */
	public IabHelper(Context context, String base64PublicKey)
	{
		mPublicKey = base64PublicKey;
	}
	
	public void startSetup(OnIabSetupFinishedListener listener)
	{
		mSetupDone = true;
		listener.onIabSetupFinished(new IabResult(0, "Setup successful"));
	}
	
	public void dispose()
	{
		mSetupDone = false;
	}
	
	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		queryInventoryAsync(false, null, listener);
	}
	
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
	{
		checkSetupDone();
		Inventory inventory = new Inventory();
		for (String sku : sOwned)
		{
			inventory.mPurchases.put(sku, new Purchase(sku));
		}
		if (querySkuDetails)
		{
			for (String sku : moreSkus)
			{
				if (sProducts.containsKey(sku)) inventory.mSkuDetails.put(sku, new SkuDetails(sProducts.get(sku)));
			}
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful"), inventory);
	}
	
	//Opens the store's buy screen; its result comes back through handleActivityResult
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		checkSetupDone();
		if (mPurchaseListener != null) throw new IllegalStateException("A purchase is already in progress");
		
		if (sOwned.contains(sku))
		{
			listener.onIabPurchaseFinished(new IabResult(7, "Item already owned"), null);
			return;
		}
		mPurchaseListener = listener;
		mPurchaseRequestCode = requestCode;
		activity.startActivityForResult(new Intent(ACTION_BUY).putExtra(EXTRA_SKU, sku), requestCode);
	}
	
	/**
	 * Any paid result whose data names a product counts, with no signature extra needed; the real
	 * helper rejects purchases whose signature fails to verify.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mPurchaseListener == null || requestCode != mPurchaseRequestCode) return false;
		
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		int response = (data == null) ? 6 : data.getIntExtra(RESPONSE_CODE, 6);
		if (resultCode == Activity.RESULT_CANCELED)
		{
			response = 1;
		}
		else if (resultCode == Activity.RESULT_OK && response == 0)
		{
			try
			{
				String sku = new JSONObject(String.valueOf(data.getStringExtra(INAPP_PURCHASE_DATA))).getString("productId");
				sOwned.add(sku);
				listener.onIabPurchaseFinished(new IabResult(0, "Purchase successful"), new Purchase(sku));
				return true;
			}
			catch (JSONException e)
			{
				//Unreadable purchase data: reported below as an error
			}
		}
		listener.onIabPurchaseFinished(new IabResult(response == 0 ? 6 : response, "Purchase failed"), null);
		return true;
	}
	
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		checkSetupDone();
		if (sOwned.remove(purchase.getSku()))
		{
			listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume"));
		}
		else
		{
			listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned"));
		}
	}
	
	private void checkSetupDone()
	{
		if (!mSetupDone) throw new IllegalStateException("IabHelper is not set up");
	}
}
