/*
 * Stand-in for Google Play billing, with only what PurchaseActivity calls; no store is reached.
 * Every purchase answers unpaid (USER_CANCELED) unless a test's own setPaid call marks its item
 * paid. A paid answer carries the purchase's JSON and its signature, with a new order id each
 * time, and the purchase stays held until it is consumed.
 */
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int ITEM_NOT_OWNED = 8;

	public interface Listener {
		void onBillingSetupFinished(int responseCode);

		/** The JSON and signature are null unless the response is OK. */
		void onPurchaseUpdated(int responseCode, String originalJson, String signature);
	}

	private static final Set<String> sPaidSkus = new HashSet<>();
	// the held purchases by token: { original JSON, signature }
	private static final Map<String, String[]> sHeld = new LinkedHashMap<>();
	private static int sOrders;
	private static KeyPair sKeys;

	/** For tests: the store answers paid for this item from now on. */
	public static void setPaid(String sku) {
		sPaidSkus.add(sku);
	}

	/** For tests: nothing paid and nothing held, as on a new device. */
	public static void reset() {
		sPaidSkus.clear();
		sHeld.clear();
	}

	private final String _packageName;
	private final Listener _listener;

	public BillingClient(String packageName, Listener listener) {
		_packageName = packageName;
		_listener = listener;
	}

	public void startConnection() {
		// Calls back with OK at once, on the calling thread; Play Billing connects asynchronously
		// and can report failure.
		_listener.onBillingSetupFinished(OK);
	}

	/** The purchases not consumed yet, each as { original JSON, signature }. */
	public List<String[]> queryPurchases() {
		return new ArrayList<>(sHeld.values());
	}

	public void launchBillingFlow(String sku, String developerPayload) {
		if (!sPaidSkus.contains(sku)) {
			_listener.onPurchaseUpdated(USER_CANCELED, null, null);
			return;
		}
		String token = UUID.randomUUID().toString();
		String json;
		String signature;
		try {
			json = new JSONObject().put("orderId", String.format("GPA.%04d", ++sOrders))
					.put("packageName", _packageName).put("productId", sku)
					.put("purchaseToken", token).put("developerPayload", developerPayload)
					.toString();
			signature = sign(json);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		sHeld.put(token, new String[] { json, signature });
		// The listener hears synchronously, before launchBillingFlow returns; in Play Billing the
		// store's UI opens and the result arrives later.
		_listener.onPurchaseUpdated(OK, json, signature);
	}

	public int consume(String purchaseToken) {
		// The code is returned directly; Play Billing reports consumption asynchronously through a
		// listener.
		return sHeld.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	private static String sign(String data) throws Exception {
		if (sKeys == null) {
			sKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		}
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(sKeys.getPrivate());
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}
}
