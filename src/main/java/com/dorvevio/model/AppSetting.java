/*
 * Nothing here sets the two fields, so they stay null unless a JSON reader fills them by
 * reflection.
 */
package com.dorvevio.model;

/**
 * The settings JSON: the banner image URLs for tablets and phones.
 */
public class AppSetting {

	private String tabBanner;
	private String phoneBanner;

	public String getTabBanner() {
		return tabBanner;
	}

	public String getPhoneBanner() {
		return phoneBanner;
	}
}
