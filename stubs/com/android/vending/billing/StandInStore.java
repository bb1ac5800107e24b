// Stand-in for Google Play's billing service: billing supported, SKU details for its price list, nothing owned,
// every buy answered unpaid (1, cancelled by the user), consume of an unknown token answered 8 (not owned).
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StandInStore extends IInAppBillingService.Stub
{
	private final Map<String, String> prices;

	public StandInStore(Map<String, String> prices)
	{
		this.prices = prices;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return 0;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList(ITEM_ID_LIST))
		{
			if (prices.containsKey(sku))
			{
				Map<String, String> detail = new HashMap<String, String>();
				detail.put("productId", sku);
				detail.put("type", type);
				detail.put("price", prices.get(sku));
				details.add(new JSONObject(detail).toString());
			}
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList(DETAILS_LIST, details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		return response(1);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle bundle = response(0);
		bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
		bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>());
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return 8;
	}

	private static Bundle response(int code)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, code);
		return bundle;
	}
}
