/*
 * Callback contract for billing outcomes: item purchase, subscription, restore, verification and
 * billing setup each report through a success method and a failure method, some of them carrying
 * the edition and a message.
 */
package com.dorvevio;

import com.dorvevio.model.Edition;

public interface PurchaseListener {
    public void itemPurchaseSuccess(Edition edition);
    public void itemPurchaseFailed(Edition edition, String message);
    public void subscriptionSuccess();
    public void subscriptionFailed(String message);
    public void purchaseRestoreSuccess();
    public void purchaseRestoreFailed();
    public void purchaseVerificationComplete(Edition edition, boolean success);
    public void purchaseVerificationFailed(Edition edition, String message);
    public void setupIabSuccess();
    public void setupIabFailed();
}
