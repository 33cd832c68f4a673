package com.lantenor.flame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Play returns it: the item type, the purchase JSON and its signature.
 * productId and token are null when the JSON lacks them.
 */
public final class PurchaseData {
	final String itemType;
	final String productId;
	final String token;
	final String signature;

	public PurchaseData(String itemType, String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.itemType = itemType;
		this.productId = o.optString("productId", null);
		this.token = o.optString("purchaseToken", null);
		this.signature = signature;
	}
}
