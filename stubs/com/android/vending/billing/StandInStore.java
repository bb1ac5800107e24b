// Stand-in for Google Play's billing service: supported, prices from its list, nothing owned, every buy
// unpaid (1, user cancelled), consume answered 8 (not owned).
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.*;

public class StandInStore extends IInAppBillingService.Stub
{
	private final Map<String, String> prices;

	public StandInStore(Map<String, String> prices)
	{
		this.prices = prices;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return 0;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList(ITEM_ID_LIST))
			if (prices.containsKey(sku))
				details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"price\":" + JSONObject.quote(prices.get(sku)) + "}");
		return list(0, DETAILS_LIST, details);
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		return list(1, BUY_INTENT, null);
	}

	/**
	 * Ignores the continuation token and returns no item list or continuation token, unlike Google
	 * Play's getPurchases.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle bundle = list(0, INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
		bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>());
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return 8;
	}

	private static Bundle list(int response, String key, ArrayList<String> values)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, response);
		bundle.putStringArrayList(key, values);
		return bundle;
	}
}
