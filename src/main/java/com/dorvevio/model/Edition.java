/*
 * Read-only record of one edition as served. No constructor or setter assigns the fields, so a
 * missing JSON key leaves its field null, or zero for the id and price.
 */
package com.dorvevio.model;

import java.util.Date;

/**
 * One edition as the edition service sends it. The JSON keys are the field names, but
 * inAppPurchaseId reads "in-app-purchase-id".
 */
public class Edition {

	private int uniqueId;
	private String title;
	private float price;
	private String coverImageUrl;
	/**
	 * DownloadTest overwrites this field by reflection to send a download to its own local socket
	 * server.
	 */
	private String contentUrl;
	private String inAppPurchaseId;
	private Date startDate;
	private Date endDate;

	public int getUniqueId() {
		return uniqueId;
	}

	public String getTitle() {
		return title;
	}

	public float getPrice() {
		return price;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public String getInAppPurchaseId() {
		return inAppPurchaseId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
