/*
 * One instance per process, built by init over a private preferences file, answers and records
 * order ids; getDP returns null until init has run, which PurchaseActivity.initPurchase does.
 */
package com.ky.framework.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The order ids that the verify server accepted, kept across restarts.
 */
public class DataProvider {
	private static DataProvider sDP;
	private final SharedPreferences _orders;

	private DataProvider(SharedPreferences orders) {
		_orders = orders;
	}

	static void init(Context context) {
		sDP = new DataProvider(context.getSharedPreferences("purchase_orders", Context.MODE_PRIVATE));
	}

	public static DataProvider getDP() {
		return sDP;
	}

	public boolean isExist(String orderId) {
		return _orders.contains(orderId);
	}

	public void add(String orderId) {
		// apply updates the in-memory map at once and writes to disk in the background.
		_orders.edit().putBoolean(orderId, true).apply();
	}
}
