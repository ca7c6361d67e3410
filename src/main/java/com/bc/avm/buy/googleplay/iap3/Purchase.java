package com.bc.avm.buy.googleplay.iap3;

import org.json.JSONException;
import org.json.JSONObject;

/** An owned item, read from the purchase data JSON the billing service returns. */
public class Purchase {
	private final String sku;
	private final String orderId;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		sku = json.getString("productId");
		orderId = json.optString("orderId");
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}
}
