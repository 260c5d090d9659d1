/*
 * Stand-in for the Google Play store's purchase screen (billing can't be had here). It answers
 * unpaid (cancelled) unless a test's own call to IabHelper.grantPurchase made the store sell that
 * sku; a sold purchase is then held by the store and returned as the result.
 */
package com.dorvevio.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sku = getIntent().getStringExtra(IabHelper.EXTRA_SKU);
		Purchase purchase = IabHelper.sell(sku);
		if (purchase == null) {
			setResult(RESULT_CANCELED);
		} else {
			// Only the sku is returned, whereas Google Play's result also carries the purchase
			// data and its signature.
			setResult(RESULT_OK, new Intent().putExtra(IabHelper.EXTRA_SKU, sku));
		}
		finish();
	}
}
