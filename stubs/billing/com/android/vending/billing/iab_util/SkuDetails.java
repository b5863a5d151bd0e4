//Stand-in for Google Play in-app billing, which is not here: a product that the store sells
package com.android.vending.billing.iab_util;

public class SkuDetails
{
	private String mPrice;
	
	SkuDetails(String price)
	{
		mPrice = price;
	}
	
	//The price, formatted by the store for the user's locale
	public String getPrice()
	{
		return mPrice;
	}
}
