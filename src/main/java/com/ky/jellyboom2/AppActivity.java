/*
 * Wires the game to the offline billing base and to AdsHelper. Each lifecycle callback runs the
 * superclass step first, then the matching AdsHelper call. Purchase results reach the game's
 * native code as plain strings. The package name and APP_KEY go to the billing base through the
 * constructor.
 */
package com.ky.jellyboom2;

import android.os.Bundle;

import com.ky.framework.billing.Purchase;
import com.ky.framework.billing.PurchaseOfflineActivity;

/**
 * The game's activity, which Android starts: billing, ads, and what they hand to the game.
 */
public class AppActivity extends PurchaseOfflineActivity {
	private static final int APP_KEY = 1;

	public AppActivity() {
		super("com.ky.jellyboom2", APP_KEY);
	}

	private static native void nativeBuyItemFinished(String sku, String orderId, String developerPayload);

	private static native void nativeDealPurchase(String originalJson, String signature);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdsHelper.init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdsHelper.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdsHelper.onResume();
		// Every resume also calls videlComplete. The ads tests show this is when a reward for a
		// video watched before the pause reaches the game, once.
		AdsHelper.videlComplete();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdsHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdsHelper.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdsHelper.onDestroy();
	}

	// both run on the GL thread
	@Override
	protected void buyItemFinished(String sku, String orderId, String developerPayload) {
		nativeBuyItemFinished(sku, orderId, developerPayload);
	}

	@Override
	protected void dealPurchase(Purchase purchase) {
		nativeDealPurchase(purchase.getOriginalJson(), purchase.getSignature());
	}
}
