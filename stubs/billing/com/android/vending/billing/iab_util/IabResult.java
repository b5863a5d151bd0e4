//Stand-in for Google Play in-app billing, which is not here: the result of a billing call
package com.android.vending.billing.iab_util;

public class IabResult
{
	private int mResponse;
	private String mMessage;
	
	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}
	
	public int getResponse()
	{
		return mResponse;
	}
	
	public boolean isSuccess()
	{
		return mResponse == 0;
	}
	
	public boolean isFailure()
	{
		return !isSuccess();
	}
	
	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
