//Stand-in for Google Play in-app billing, which is not here: a product the user owns
package com.android.vending.billing.iab_util;

public class Purchase
{
	private String mSku;
	
	Purchase(String sku)
	{
		mSku = sku;
	}
	
	public String getSku()
	{
		return mSku;
	}
}
