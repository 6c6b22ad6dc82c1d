/*
 * A map from SKU to purchase; a second purchase with the same SKU replaces the first.
 */
package com.alterio.sdk.gpPayUtil;

import java.util.HashMap;
import java.util.Map;

/** The player's owned purchases, by SKU. */
public class Inventory {
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		// Null when that SKU is not owned.
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
