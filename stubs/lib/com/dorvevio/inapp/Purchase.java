/*
 * Stand-in for the Google Play billing helper (billing can't be had here): one purchase that the
 * store holds.
 */
package com.dorvevio.inapp;

public class Purchase {

	private final String sku;
	private final String orderId;
	private final long purchaseTime;
	private final String token;

	public Purchase(String sku, String orderId, long purchaseTime, String token) {
		this.sku = sku;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.token = token;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getToken() {
		return token;
	}
}
