/*
 * Holds what one billing query found: SKU details keyed by product id, and verified purchases.
 * IabHelper fills both through package access; getAllPurchases returns a copy.
 */
package com.altalix.unityplugins.util;

import java.util.*;

public class Inventory
{
	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	final List<Purchase> mPurchases = new ArrayList<Purchase>();

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(mPurchases);
	}
}
