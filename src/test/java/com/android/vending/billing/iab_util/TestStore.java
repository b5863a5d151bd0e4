package com.android.vending.billing.iab_util;

//The tests' hold on the billing stand-in's store: the one place where it is given owned purchases (set to paid)
public class TestStore
{
	public static void clear()
	{
		IabHelper.sProducts.clear();
		IabHelper.sOwned.clear();
	}
	
	public static void sell(String sku, String price)
	{
		IabHelper.sProducts.put(sku, price);
	}
	
	public static void own(String sku)
	{
		IabHelper.sOwned.add(sku);
	}
	
	public static boolean owns(String sku)
	{
		return IabHelper.sOwned.contains(sku);
	}
}
