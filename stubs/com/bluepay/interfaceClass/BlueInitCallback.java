/*
 * Stand-in for the BluePay billing SDK, a payment service that is not rebuilt here: the called
 * members only. It takes no money: every payment and query answers unpaid.
 */
package com.bluepay.interfaceClass;

public interface BlueInitCallback {
	void initComplete(String loginResult, String resultDesc);
}
