/*
 * Tests the edition screen's purchase paths end to end. Each test first seeds the store with
 * IabHelper.grantPurchase or holdPurchase, then drives the screen through Host and lets the
 * store's screen answer the flow. It then checks the toast, the cell label, the cached skus in
 * preferences, or what the server recorded. A sku that was never granted answers as unpaid, so
 * those tests expect the failure toasts. Cell 2 is the edition sold singly, and the banner button
 * starts the monthly subscription.
 */
package com.dorvevio;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.TextView;

import com.dorvevio.inapp.IabHelper;
import com.dorvevio.inapp.Purchase;
import com.dorvevio.server.MagazineServer;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	static final String FEBRUARY = "com.healthymamamagazine.february2015";
	static final String MONTHLY = "com.healthymamamagazine.monthly";
	MagazineServer server;

	@Before
	public void setUp() throws Exception {
		// Kept so that tests can read the purchases and subscriptions the server recorded.
		server = Host.server();
	}

	/** Taps the February edition (cell 2, sold singly) and opens the subscribe dialog it asks for. */
	static SubscribeDialogActivity tapFebruary(EditionActivity activity) {
		Host.tap(activity, 2);
		return Host.open(activity, SubscribeDialogActivity.class);
	}

	/** Launches, taps February and clicks this choice in the dialog; the store answers the flow. */
	static EditionActivity chooseForFebruary(String choice) throws Exception {
		EditionActivity activity = Host.launchLoaded();
		SubscribeDialogActivity dialog = tapFebruary(activity);
		Host.click(dialog, choice);
		// The dialog's result has to reach the activity before Host.store runs, because that
		// result is what starts the purchase flow whose StoreActivity Host.store opens.
		Host.answer(activity, dialog);
		Host.store(activity);
		return activity;
	}

	@Test
	public void singleSaleEditionOpensSubscribeDialogWithItsPrice() throws Exception {
		SubscribeDialogActivity dialog = tapFebruary(Host.launchLoaded());
		assertEquals(FEBRUARY, dialog.getIntent().getStringExtra("itemId"));
		// The dialog shows the float price as 2.5, unlike the grid label's US$2.50, so the two
		// texts are formatted differently.
		assertEquals("This issue: US$2.5", ((TextView) dialog.findViewById(R.id.editionPrice)).getText().toString());
	}

	@Test
	public void buyingUnpaidFailsAndCachesNothing() throws Exception {
		EditionActivity activity = chooseForFebruary("Buy this issue");
		Host.waitForToast("Purchase failed or cancelled");
		// An unpaid answer caches nothing, so the cell keeps its Buy Now label.
		assertFalse(activity.purchaseManager.isItemPurchased(FEBRUARY));
		assertEquals("US$2.50 - Buy Now", Host.label(activity, 2));
	}

	@Test
	public void grantedPurchaseIsCachedReportedAndLabelledDownload() throws Exception {
		IabHelper.grantPurchase(new Purchase(FEBRUARY, "GPA.2000", System.currentTimeMillis(), "token-2000"));
		EditionActivity activity = chooseForFebruary("Buy this issue");
		Host.waitForToast("Purchase successful");
		String cached = activity.getPreferences(Context.MODE_PRIVATE).getString("cachedSkus", "");
		assertTrue(cached, cached.contains(FEBRUARY));
		List<String> reported = server.purchases.get(server.purchases.size() - 1);
		// The latest report is a list of strings; only positions 0 and 1 (sku and order id) and 6
		// (token) are checked.
		assertEquals(List.of(FEBRUARY, "GPA.2000"), reported.subList(0, 2));
		assertEquals("token-2000", reported.get(6));
		// Waited for rather than asserted, because the relabelling may land after the toast.
		Host.waitFor(() -> Host.label(activity, 2).equals("Download"));
	}

	@Test
	public void grantedSubscriptionIsReportedAndDownloadsFirstEdition() throws Exception {
		IabHelper.grantPurchase(new Purchase(MONTHLY, "GPA.3000", System.currentTimeMillis(), "token-3000"));
		EditionActivity activity = Host.launchLoaded();
		activity.findViewById(R.id.bannerSubscribeButton).performClick();
		Host.store(activity);
		// The subscription leads to the download of cell 0's April 2015 edition, so its completion
		// toast marks the point where everything else can be checked.
		Host.waitForToast("Download is complete for April 2015");
		assertTrue(ShadowToast.showedToast("Successfully subscribed"));
		assertEquals(LocalDate.now().toString(), server.subscriptions.get("GPA.3000").get("purchaseDate").getAsString());
		// The expiry is one calendar month later as LocalDate counts it, so a purchase on the 31st
		// expires on the last day of a shorter month.
		assertEquals(LocalDate.now().plusMonths(1).toString(), server.subscriptions.get("GPA.3000").get("expiryDate").getAsString());
		assertTrue(new File(activity.getExternalFilesDir(null), "Editions/com.healthymamamagazine.april2015").exists());
	}

	@Test
	public void subscribeChoiceInDialogStartsSubscriptionFlow() throws Exception {
		chooseForFebruary("Subscribe");
		// MONTHLY was never granted, so this failure toast shows that the Subscribe choice reached
		// the subscription flow rather than the single purchase.
		Host.waitForToast("Subscription failed or cancelled");
	}

	@Test
	public void restoreWithSubscriptionPullsServerUpdates() throws Exception {
		EditionActivity activity = Host.launchLoaded();
		// Held only after the launch's restore, so only the query started by the Restore button
		// can see it.
		IabHelper.holdPurchase(new Purchase(MONTHLY, "GPA.1000-2015", System.currentTimeMillis(), "token-1000"));
		// Clears the launch's toasts so the wait below matches this restore only.
		ShadowToast.reset();
		Host.click(activity, "Restore purchases");
		Host.waitForToast("All purchases restored");
		// Only the server's subscription (2015) covers the May 2015 edition.
		assertTrue(activity.editionRowItemsList.get(3).isMonthlySubscribed());
		Host.waitFor(() -> Host.label(activity, 0).equals("Download"));
	}
}
