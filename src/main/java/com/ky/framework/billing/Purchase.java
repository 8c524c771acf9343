/*
 * Parses the purchase JSON once, in the constructor, and keeps the raw text and signature beside
 * the parsed fields so both can be passed on unchanged.
 */
package com.ky.framework.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase: its original JSON and signature, and what is read from that JSON.
 */
public class Purchase {
	private final String _originalJson;
	private final String _signature;
	private final String _orderId;
	private final String _sku;
	private final String _developerPayload;
	private final String _token;

	public Purchase(String originalJson, String signature) throws JSONException {
		JSONObject json = new JSONObject(originalJson);
		_originalJson = originalJson;
		_signature = signature;
		_orderId = json.optString("orderId");
		// productId and purchaseToken are required, so a missing one throws JSONException; a
		// missing orderId or developerPayload reads as an empty string through optString.
		_sku = json.getString("productId");
		_developerPayload = json.optString("developerPayload");
		_token = json.getString("purchaseToken");
	}

	public String getOriginalJson() {
		return _originalJson;
	}

	public String getSignature() {
		return _signature;
	}

	public String getOrderId() {
		return _orderId;
	}

	public String getSku() {
		return _sku;
	}

	public String getDeveloperPayload() {
		return _developerPayload;
	}

	public String getToken() {
		return _token;
	}
}
