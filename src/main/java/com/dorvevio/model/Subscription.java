/*
 * Immutable record of one subscription order and the dates it was bought and expires; the
 * constructor sets all three values once and nothing changes them afterwards.
 */
package com.dorvevio.model;

import java.util.Date;

/**
 * A monthly subscription period, from its purchase date to its expiry date.
 */
public class Subscription {

	private String orderId;
	private Date purchaseDate;
	private Date expiryDate;

	public Subscription(String orderId, Date purchaseDate, Date expiryDate) {
		this.orderId = orderId;
		this.purchaseDate = purchaseDate;
		this.expiryDate = expiryDate;
	}

	public String getOrderId() {
		return orderId;
	}

	public Date getPurchaseDate() {
		return purchaseDate;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}
}
