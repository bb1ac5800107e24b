/*
 * Parses purchase JSON; optString turns a missing productId or purchaseToken into an empty string,
 * while malformed JSON throws JSONException.
 */
package com.altalix.unityplugins.util;

import org.json.*;

public class Purchase
{
	private final String mSku;
	final String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku()
	{
		return mSku;
	}
}
