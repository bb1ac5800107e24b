/*
 * Parses one SKU details entry, keeping productId as the inventory key and price as given; missing
 * fields become empty strings.
 */
package com.altalix.unityplugins.util;

import org.json.*;

public class SkuDetails
{
	final String mSku;
	private final String mPrice;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getPrice()
	{
		return mPrice;
	}
}
