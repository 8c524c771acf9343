/*
 * Adds server-side verification to the purchase flow of the base activity. When a purchase
 * finishes, an order id already recorded in DataProvider is confirmed at once. Otherwise a
 * non-cancelable progress dialog is shown while PurchaseVerifyTask posts the purchase to
 * getVerifyUrl. On success the subclass hooks run on the GL thread, the order id is recorded and
 * the purchase is confirmed.
 */
package com.ky.framework.billing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.ky.jellyboom2.R;

public abstract class PurchaseOfflineActivity extends PurchaseActivity {

	private ProgressDialog _progressDialog = null;
	protected String VERIFY_URL_DEFAULT = "http://verify.example/main/Verify.php";

	public PurchaseOfflineActivity(String packageName, int appKey) {		
		super(packageName, appKey);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("AppActivity onCreate purchase");
		super.onCreate(savedInstanceState);

		System.out.println("AppActivity onCreate purchase 1");
		initPurchase();
		System.out.println("AppActivity onCreate purchase 2");
	}

	/**
	 * Subclasses override this to send verification to another endpoint.
	 */
	protected String getVerifyUrl() {
		return VERIFY_URL_DEFAULT;
	}

	@Override
	public void buyItemFinished(final Purchase purchase) {
		final String orderId = purchase.getOrderId();
		boolean orderExist = DataProvider.getDP().isExist(orderId);
		
		// An empty order id is never treated as known, so it always goes through server
		// verification.
		if (orderExist && !orderId.isEmpty()) {
			confirmPurchase(purchase);
		} else {
			showLoading();
			new PurchaseVerifyTask(purchase,
					getVerifyUrl(), new PurchaseVerifyTask.VerifyListener() {
						@Override
						public void onVerifyFinished(ErrorType type) {							
							// This runs on the main thread after the task ends, so the dialog can
							// be dismissed here.
							hideLoading();
							if (type == ErrorType.NONE) {
								Runnable run = new Runnable() {
									@Override
									public void run() {										
										String sku = purchase.getSku();										
										buyItemFinished(sku, orderId, purchase.getDeveloperPayload());
										logPurchase(sku,orderId); 
										dealPurchase(purchase);
									}
								};
								runOnGLThread(run);
								DataProvider.getDP().add(orderId);
								confirmPurchase(purchase);
							} else if (type != ErrorType.SERVER_VERIFY_ERROR) {
								alertVerifyingError();
							}
						}
					}).execute();
		}		
	}
	protected abstract void buyItemFinished(String sku, String orderId, String developerPayload); 
	protected abstract void dealPurchase(Purchase purchase);


	private void showLoading() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}
		_progressDialog = ProgressDialog.show(PurchaseOfflineActivity.this,
				"", getString(R.string.purchase_verifying_tip), true, false);

	}

	private void hideLoading() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	void alertVerifyingError() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(R.string.purchase_verify_error_message);
		bld.setCancelable(false);
		bld.setPositiveButton(android.R.string.ok, null);
		bld.create().show();
	}
}
