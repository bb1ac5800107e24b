/*
 * Wraps an IabHelper so a Unity game can set up billing, buy items and read prices. The
 * constructor starts setup. On success it queries the inventory for the given item codes, stores
 * it, notifies the Unity object through the onInit method name, and then consumes every owned
 * purchase in turn. Purchase starts the buy flow. Its result only arrives once the hosting
 * activity passes its activity result to handleActivityResult. getPrice reads the stored
 * inventory, so it only yields prices after setup and the query have finished.
 */
package com.altalix.unityplugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.altalix.unityplugins.util.IabHelper;
import com.altalix.unityplugins.util.IabResult;
import com.altalix.unityplugins.util.Inventory;
import com.altalix.unityplugins.util.Purchase;
import com.altalix.unityplugins.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class InAppBilling
{
	private IabHelper mHelper;

	/**
	 * Listener for the inventory query; when the query fails, inven stays null and getPrice
	 * returns an error text instead of a price.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			if (result.isFailure())
			{
				complain("Failed to query inventory: " + result);
			}
			else
			{
				inven = inventory;
				UnityPlayer.UnitySendMessage(objectName,onInit,"");
				// Consume every owned purchase one after another
				final List<Purchase> list = inventory.getAllPurchases();
				if (list.size() > 0)
				{
					// The finish callback drops the head of the list and passes this same listener
					// for the next item, so three owned purchases give three consume calls back to
					// back, never in parallel; the chain advances without checking whether each
					// consume succeeded.
					mHelper.consumeAsync(list.get(0), new IabHelper.OnConsumeFinishedListener()
					{
						@Override
						public void onConsumeFinished(Purchase purchase, IabResult result)
						{
							list.remove(0);
							if (list.size() > 0)
								mHelper.consumeAsync(list.get(0), this);
						}
					});
				}
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if(!result.isFailure())
			{
				// Consuming at once makes the item buyable again; Unity gets the SKU as soon as
				// the consume is started, not after it finishes.
				mHelper.consumeAsync(purchase,null);
				UnityPlayer.UnitySendMessage(objectName,onPurchased, purchase.getSku());
			}
			// 7: item already owned
			else if(result.getResponse() == 7)
				mHelper.consumeAsync(purchase,null);
		}
	};

	private Activity activity = null;
	private Inventory inven;
	private String objectName;
	private String onInit;
	private String onPurchased;
	
	public InAppBilling(Activity activity,String key,String objectName,String onInit,String onPurchased,final String[] items)
	{
		this.activity = activity;
		this.objectName = objectName;
		this.onInit = onInit;
		this.onPurchased = onPurchased;
		mHelper =  new IabHelper(activity, key);
		mHelper.enableDebugLogging(false);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (result.isSuccess())
				{
					ArrayList<String> arr = new ArrayList<String>();
					for(String item : items)
					{
						arr.add(item);
					}
					// Passing true with the item codes makes the query also fetch their SKU
					// details, which getPrice reads later.
					mHelper.queryInventoryAsync(true,arr,mGotInventoryListener);
				}
				else
				{
					complain("Problem setting up in-app billing: " + result);
				}
			}
		});
	}

	void complain(String message)
	{
		alert("Error: " + message);
	}

	/**
	 * Shows a dialog whose single OK button just closes it; it relies on activity, which the
	 * constructor sets first.
	 */
	void alert(String message)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}


	public void Purchase(String itemCode,int request,String payload)
	{
		mHelper.launchPurchaseFlow(activity, itemCode, request, mPurchaseFinishedListener, payload);
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns the price string from the loaded details, or an error text instead: "inven is null"
	 * before the inventory loads or after a failed query, and "SkuDetails is null : X" for a code
	 * X that was not in the queried list.
	 */
	public String getPrice( String itemCode )
	{
		String ret;
		if ( inven == null )
			ret = "inven is null";
		else
		{
			SkuDetails d = inven.getSkuDetails( itemCode );
			if ( d == null )
				ret = String.format("SkuDetails is null : %s",itemCode);
			else
				ret = d.getPrice();
		}
		
		
		return ret;
	}
}
