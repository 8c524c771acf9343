/*
 * Outcome of one purchase verification request sent by PurchaseVerifyTask.
 */
package com.ky.framework.billing;

enum ErrorType {
	NONE,
	SERVER_VERIFY_ERROR,
	TIMEOUT,
	UNKNOWN
}
