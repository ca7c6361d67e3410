package com.bc.avm.buy.googleplay.iap3;

import org.json.JSONException;
import org.json.JSONObject;

/** Store listing of an item, read from the JSON the billing service returns. */
public class SkuDetails {
	private final String sku;

	public SkuDetails(String json) throws JSONException {
		sku = new JSONObject(json).getString("productId");
	}

	public String getSku() {
		return sku;
	}
}
