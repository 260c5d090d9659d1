/*
 * Stand-in for the Google Play billing helper (billing can't be had here). Set-up succeeds; the
 * store is this class's state: it holds no purchase and sells nothing, so every purchase answers
 * unpaid, until a test's own call to grantPurchase or holdPurchase says otherwise. A purchase flow
 * starts StoreActivity for result; its answer comes back through the activity's onActivityResult
 * to handleActivityResult, as with the real store.
 */
package com.dorvevio.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	static final String EXTRA_SKU = "com.dorvevio.inapp.SKU";

	/** Purchases the store holds, by sku. */
	private static final Map<String, Purchase> held = new LinkedHashMap<String, Purchase>();
	/** Purchases the store sells when their sku is bought, by sku. */
	private static final Map<String, Purchase> granted = new LinkedHashMap<String, Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int requestCode = -1;
	private OnIabPurchaseFinishedListener purchaseListener;

	/**
	 * The context and key are ignored, so no purchase signature is ever checked; Google Play's
	 * helper keeps the key and verifies each purchase's signature in handleActivityResult.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the store holds this purchase, as if it had been bought before. */
	public static synchronized void holdPurchase(Purchase purchase) {
		held.put(purchase.getSku(), purchase);
	}

	/** For tests only: the next purchase of this purchase's sku is paid. */
	public static synchronized void grantPurchase(Purchase purchase) {
		granted.put(purchase.getSku(), purchase);
	}

	/** For tests only: the store forgets all purchases. */
	public static synchronized void clearStore() {
		held.clear();
		granted.clear();
	}

	/** The store's answer to a purchase of sku: the granted purchase, now held, or null. */
	static synchronized Purchase sell(String sku) {
		Purchase purchase = granted.remove(sku);
		if (purchase != null) {
			held.put(sku, purchase);
		}
		return purchase;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Answers synchronously, before startSetup returns; Google Play's helper answers from its
		// billing service connection.
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful"));
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory;
		synchronized (IabHelper.class) {
			inventory = new Inventory(held);
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful"), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		act.startActivityForResult(new Intent(act, StoreActivity.class).putExtra(EXTRA_SKU, sku), requestCode);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		// Sells a subscription exactly like a single item; Google Play's helper requests the
		// subscription item type here.
		launchPurchaseFlow(act, sku, requestCode, listener);
	}

	/**
	 * Takes the store's answer to the purchase flow started with this request code; returns false
	 * for any other request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			synchronized (IabHelper.class) {
				purchase = held.get(data.getStringExtra(EXTRA_SKU));
			}
		}
		if (purchase == null) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "User cancelled or payment failed"), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), purchase);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		synchronized (IabHelper.class) {
			held.remove(purchase.getSku());
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}
}
