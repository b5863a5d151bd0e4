//Stand-in for Google Play in-app billing, which is not here: what a query found in the store
package com.android.vending.billing.iab_util;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
	
	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuDetails.get(sku);
	}
	
	public Purchase getPurchase(String sku)
	{
		return mPurchases.get(sku);
	}
}
