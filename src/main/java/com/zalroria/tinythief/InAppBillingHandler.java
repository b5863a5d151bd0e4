package com.zalroria.tinythief;

import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.iab_util.IabHelper;
import com.android.vending.billing.iab_util.IabResult;
import com.android.vending.billing.iab_util.Inventory;
import com.android.vending.billing.iab_util.Purchase;
import com.android.vending.billing.iab_util.SkuDetails;

import java.util.Arrays;

public class InAppBillingHandler
{
	/////////// PRIVATE VARIABLES ///////////////////
	private MainActivity mActivity;
	private IabHelper mIabHelper;
	private boolean mItemAlreadyOwned = false;
	private static final String LOG_TAG = "InAppBillingHandler";
	private String[] mProductIds = null;	//This array contains the ids of the products passed when needed
	
	public InAppBillingHandler(MainActivity activity)
	{
		mActivity = activity;
	}
	
	//Queries the store for the details of the given products and reports their prices to the native side
	public void retrieveProductInformation(String [] product_list)
	{
		Log.d(LOG_TAG, "IABRetrieveProductInformation called");
		
		if (mIabHelper != null)
		{
			mProductIds = new String[product_list.length];
			
			//Copy the products information
			for(int i = 0; i< mProductIds.length; i++)
			{
				mProductIds[i] = product_list[i];
			}
			
			
    		Log.d(LOG_TAG, "Setup successful. Querying inventory. Number of prods queried:" + mProductIds.length);
    		
    		final int sku_size = mProductIds.length;
    		final int [] prices = new int[sku_size];
    		final String [] loc_prices = new String[sku_size];
    		
    		//Preload with error messages
    		for(int i = 0; i< sku_size; i++)
			{
    			prices[i] = -1;
    			loc_prices[i] = "-1";
			}
    		
    		
    		final IabHelper.QueryInventoryFinishedListener query_finished_listener = new IabHelper.QueryInventoryFinishedListener()
    		{
    			@Override
    			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
    			{
    				
    				// check that the result is a success
    				if (result.isFailure())
    				{
    				}
    				else
    				{
    					for(int i = 0; i< sku_size; i++)
						{
    						// get the details of the IAB item
    						SkuDetails sku_details = inventory.getSkuDetails(mProductIds[i]);

    						// Check that the sku details aren't null
    						if (sku_details != null)
    						{
    							prices[i] = 0;	//We don't give a precise price, we let google format it
    							loc_prices[i] = sku_details.getPrice();
    						}
    						
    				    	Log.d(LOG_TAG, "sku:"+mProductIds[i]+" price:"+loc_prices[i]);
						}
    				
    					//We filled in the values
    			    	MainActivity.NativeUtilsProductInfoReceivedResponse(sku_size, mProductIds, prices, loc_prices);
    				}
    			}
    		};
    		
			mActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					try
					{
						mIabHelper.queryInventoryAsync(true, Arrays.asList(mProductIds), query_finished_listener);
					}
					catch (Exception iab_exception)
					{
						Log.d(LOG_TAG, "An exception occurred calling queryInventoryAsync: " + iab_exception.getStackTrace());
						// Send an invalid response code back so the app can close the purchase dialog and display an error message
				    	MainActivity.NativeUtilsProductInfoReceivedResponse(sku_size, mProductIds, prices, loc_prices);
				    	Log.d(LOG_TAG, "Error response sent back to the app");
					}
				}
			});
			
    		Log.d(LOG_TAG, "IABRetrieveProductInformation finished.");
		}
		else Log.d(LOG_TAG, "IABHelper is null");
	}


	
	/////////////// PUBLIC FUNCTIONS //////////////////////
	
	public void requestPayment(final String productId)
	{
		final MainActivity main = mActivity;
		mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// launch the purchase UI flow. We will be notified of the result via
					// mPurchaseFinishedListener
					try
					{
						mIabHelper.launchPurchaseFlow(main, productId, 1, mPurchaseFinishedListener);
					}
					catch (Exception iab_exception)
					{
						//In the case we enter here is because we requested to buy a product we already own.
						//Let's mark it as purchased
						if(mItemAlreadyOwned == true)
						{
							mItemAlreadyOwned = false;
							// return an ok response code so the app can complete the purchase
					    	MainActivity.NativeUtilsPaymentCompleteResponse(productId, true);
						}
						else
						{
							Log.d(LOG_TAG, "An exception occurred calling launchPurchaseFlow: " + iab_exception.getStackTrace());
							// Send an invalid response code back so the app can close the purchase dialog and display an error message
					    	MainActivity.NativeUtilsPaymentCompleteResponse("unused", false);
					    	Log.d(LOG_TAG, "Error response sent back to the app");
						}
					}
	        	}
			}
		);
	}


	//Try to restore the purchases by checking what products we own in the Google servers
	public void restoreCompletedPurchases()
	{	
		Log.d(LOG_TAG, "iniciando pedido de inventario");
		
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				try
				{
					mIabHelper.queryInventoryAsync(mGotInventoryRetrievedListener);
				}
				catch (Exception iab_exception)
				{
					Log.d(LOG_TAG, "An exception occurred calling queryInventoryAsync: " + iab_exception.getStackTrace());
					// Send an invalid response code back so the app can close the purchase dialog and display an error message
			    	MainActivity.NativeUtilsRestoreCompletePurchasesResponse(false);
			    	Log.d(LOG_TAG, "Error response sent back to the app");
				}
			}
		});
	}
	
	
	//Forwards an activity result to the billing helper; returns true if it was handled
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean result = false;
		
		// Pass on the activity result to the helper for handling
		if(mIabHelper != null)
		{
			if (mIabHelper.handleActivityResult(requestCode, resultCode, data))
			{
				result = true;
			}
		}
		
		return result;
	}
	
	//Called when this object is created
	public void onCreate()
	{
        //We create the helper object
        mIabHelper = new IabHelper(mActivity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        
        Log.d(LOG_TAG, "Starting setup.");
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
	            public void onIabSetupFinished(IabResult result) 
	            {
        		   Log.d(LOG_TAG, "Setup finished.");
	
	               if(!result.isSuccess()) 
	               {
	                   // Oh noes, there was a problem.
	            	   Log.d(LOG_TAG, "Problem setting up in-app billing: " + result);
	               }
	
	               // Have we been disposed of in the meantime? If so, quit.
	               if(mIabHelper == null) 
	               {
	            	   
	               }
	            }
	     });
	}
	
	//Called when the MainActivity is destroyed
	public void onDestroy()
	{
    	//Cleans the allocations done for the IAB to work
    	if (mIabHelper != null) mIabHelper.dispose();
    	
    	//We release what has been allocated
    	mIabHelper = null;
	}
	
	
	
	/////////////// CALLBACK FUNCTIONS ////////////////////////
	
	
	// Callback for when consuming a purchased item is finished
	IabHelper.OnConsumeFinishedListener   mConsumePurchaseFinishedListener = new IabHelper.OnConsumeFinishedListener()   {
	    public void onConsumeFinished(Purchase purchase, IabResult result)  {
	    	if (mIabHelper != null)
	    	{
	    		if (result.isSuccess())
	    		{
	    			MainActivity.NativeUtilsPaymentCompleteResponse(purchase.getSku(), true);
	    		}
	    		else
				{
			    	MainActivity.NativeUtilsPaymentCompleteResponse("unused", false);
				}
	    	}
	    }
	};
	
	// Callback for when consuming a restored item is finished
	IabHelper.OnConsumeFinishedListener   mConsumeRestoredProductsFinishedListener = new IabHelper.OnConsumeFinishedListener()   {
	    public void onConsumeFinished(Purchase purchase, IabResult result)  {
	    	if (mIabHelper != null)
	    	{
	    		if (result.isSuccess())
	    		{
	    			MainActivity.NativeUtilsRestoreCompletePurchasesResponse(true);
	    		}
	    		else
				{
	    			MainActivity.NativeUtilsRestoreCompletePurchasesResponse(false);
				}
	    	}
	    }
	};
	
	// Listener that's called when we finish querying the items we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryRetrievedListener = new IabHelper.QueryInventoryFinishedListener() 
	{
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	    {
	    	//We retrieved all the content, now we process it
	    	if (mIabHelper != null)
	    	{
	    		// check that the result is a success
	    		if (result.isFailure()) 
	    		{
	    			MainActivity.NativeUtilsRestoreCompletePurchasesResponse(false);
	    		}
	    		else
	    		{
	    			if (mProductIds!= null)
	    			{
	    				boolean check_required = false;
	    				
	    				for(int i = 0; i< mProductIds.length; i++)
	    				{
	    					Purchase p_gas = inventory.getPurchase(mProductIds[i]);
	    					
	    					if (p_gas!= null)
	    					{
	    						if (!mProductIds[i].contains("unlock"))
	    						{
				    	    		try
				    	    		{
				    	    			mIabHelper.consumeAsync(inventory.getPurchase(mProductIds[i]), mConsumeRestoredProductsFinishedListener);
				    	    			
				    	    			//As soon as we consume one, we return
				    	    			return;
				    	    		}
				    	    		catch (Exception iab_exception)
				    	    		{
				    	    			Log.d(LOG_TAG, "An exception occurred calling consumeAsync: " + iab_exception.getStackTrace());
				    	    			// Send an invalid response code back so the app can close the purchase dialog and display an error message
				    	    	    	MainActivity.NativeUtilsRestoreCompletePurchasesResponse(false);
				    	    	    	Log.d(LOG_TAG, "Error response sent back to the app");
				    	    			return;
				    	    		}
	    						}
	    						else
		    					{
			    					// return an ok response code so the app can complete the purchase
			    					MainActivity.NativeUtilsPaymentCompleteResponse(mProductIds[i], true);
			    	    			check_required = false;
		    					}

	    					}
	    				}
	    				
	    				//Nothing left to consume, so the restore is reported as finished
	    				if (!check_required)
	    				{
	    					// return an ok response code so the app can complete the restore
	    					MainActivity.NativeUtilsRestoreCompletePurchasesResponse(true);
	    				}
	    			}
	    			else
    				{
	    				MainActivity.NativeUtilsRestoreCompletePurchasesResponse(false);
    				}
	    		}
	      }
	    }
	  };

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener  mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()   	
	{
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
	    	if (mIabHelper != null)
	    	{
			    // check to see if the purchase failed.
			    if(result.isFailure())	
			    {
			    	// ERROR : log the error 
			    	Log.d(LOG_TAG, "Error purchasing: " + result);
			    	
			    	//We have been notified that we own the item, so we should mark it as completed (basically is the same as consume)
			    	if( result.getResponse() == 7)
			    	{
			    		mItemAlreadyOwned = true;
			    		// return an ok response code so the app can complete the purchase
				    	MainActivity.NativeUtilsPaymentCompleteResponse(purchase.getSku(), true);
			    	}
			    	else
			    	{
			    		// Send an invalid response code back so the app can close the purchase dialog and display an error message
				    	MainActivity.NativeUtilsPaymentCompleteResponse("unused", false);
			    	}
			    }
			    else
			    {
			    	try
		    		{
				    	if (!purchase.getSku().contains("unlock"))
				    	{
				    		mIabHelper.consumeAsync(purchase, mConsumePurchaseFinishedListener);
				    	}
				    	else
				    	{
				    		// return an ok response code so the app can complete the purchase
					    	MainActivity.NativeUtilsPaymentCompleteResponse(purchase.getSku(), true);
				    	}
		    		}
		    		catch (Exception iab_exception)
		    		{
		    			Log.d(LOG_TAG, "An exception occurred calling consumeAsync: " + iab_exception.getStackTrace());
		    			// Send an invalid response code back so the app can close the purchase dialog and display an error message
		    	    	MainActivity.NativeUtilsPaymentCompleteResponse("unused", false);
		    	    	Log.d(LOG_TAG, "Error response sent back to the app");
		    		}
			    	
			    }
	    	}
	    }
	 };
	
	
}
