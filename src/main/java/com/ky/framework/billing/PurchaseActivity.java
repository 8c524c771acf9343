/*
 * Subclasses call initPurchase once. It records this activity for the static buyItem, sets up the
 * order store and starts billing. When setup reports OK, every purchase the store still holds is
 * replayed through onPurchaseUpdated, just like a new one. An OK update is parsed into a Purchase
 * and handed to buyItemFinished; other codes are logged and dropped, and so is JSON that fails to
 * parse. confirmPurchase consumes a purchase by its token, so the store stops holding it.
 */
package com.ky.framework.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

/**
 * Base activity for in-app billing: connects to the store, hands each paid purchase, and each one
 * the store still holds unconsumed, to buyItemFinished(Purchase).
 */
public abstract class PurchaseActivity extends Cocos2dxActivity implements BillingClient.Listener {
	private static final String TAG = "PurchaseActivity";
	private static PurchaseActivity sActivity;

	private final String _packageName;
	private final int _appKey;
	private BillingClient _billingClient;

	public PurchaseActivity(String packageName, int appKey) {
		_packageName = packageName;
		_appKey = appKey;
	}

	/** Called by the game to buy an item; a paid one goes to buyItemFinished(Purchase). */
	public static void buyItem(final String sku, final String developerPayload) {
		// initPurchase must run first: sActivity is null until then, and buyItem would throw
		// NullPointerException. The flow is always launched on the UI thread, whatever thread
		// calls.
		final PurchaseActivity activity = sActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity._billingClient.launchBillingFlow(sku, developerPayload);
			}
		});
	}

	protected void initPurchase() {
		sActivity = this;
		DataProvider.init(this);
		_billingClient = new BillingClient(_packageName, this);
		_billingClient.startConnection();
	}

	@Override
	public void onBillingSetupFinished(int responseCode) {
		if (responseCode != BillingClient.OK) return;
		// Each entry is { original JSON, signature }. A purchase paid in an earlier run but never
		// consumed reaches buyItemFinished again here.
		for (String[] held : _billingClient.queryPurchases()) {
			onPurchaseUpdated(BillingClient.OK, held[0], held[1]);
		}
	}

	@Override
	public void onPurchaseUpdated(int responseCode, String originalJson, String signature) {
		if (responseCode != BillingClient.OK) {
			Log.i(TAG, "purchase not paid: " + responseCode);
			return;
		}
		try {
			buyItemFinished(new Purchase(originalJson, signature));
		} catch (JSONException e) {
			Log.e(TAG, "unreadable purchase", e);
		}
	}

	public abstract void buyItemFinished(Purchase purchase);

	protected void confirmPurchase(Purchase purchase) {
		_billingClient.consume(purchase.getToken());
	}

	protected void logPurchase(String sku, String orderId) {
		Log.i(TAG, "app " + _appKey + " bought " + sku + ", order " + orderId);
	}
}
