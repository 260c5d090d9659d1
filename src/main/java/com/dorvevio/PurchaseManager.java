/*
 * Wraps in-app billing for editions and a one-month subscription. Callers run setupIab first, then
 * verifyPurchase, initiatePurchase, initiateMonthlySusbscriptionPurchase or restorePurchases, and
 * results come back through a PurchaseListener, which is the activity itself when it implements
 * that interface. Inventory queries fill the inventory field and copy owned SKUs and subscription
 * periods into the activity's SharedPreferences through PurchaseCahce, so ownership checks can
 * fall back to that cache. The edition field carries the edition being verified or bought across
 * the asynchronous callbacks, and ServerSubscription and RestoreSubscriptions exchange purchase
 * and subscription data with a server. When the development flag is set, a test item id is bought
 * and consumed, and ownership checks read the cache only.
 */
package com.dorvevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorvevio.inapp.IabHelper;
import com.dorvevio.inapp.IabResult;
import com.dorvevio.inapp.Inventory;
import com.dorvevio.inapp.Purchase;
import com.dorvevio.model.Edition;
import com.dorvevio.model.Request;
import com.dorvevio.model.Subscription;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class PurchaseManager {

    Activity context;
    IabHelper iabHelper;
    /**
     * Stays null until an inventory query succeeds outside development; verifyPurchase uses null
     * to decide whether a query is still needed.
     */
    Inventory inventory;
    /**
     * Set by verifyPurchase and initiatePurchase, and cleared by notifyVerificationStatus and
     * notifyPurchaseStatus; a null value makes an inventory result go to the restore path instead
     * of verification.
     */
    Edition edition;
    PurchaseListener purchaseListener;
    /**
     * Written only by the setup callback, so it stays false until setupIab has finished and
     * verifyPurchase or initiatePurchase called earlier report failure.
     */
    boolean isIabSetupSuccess;
    boolean isInDevelopment;
    PurchaseCahce purchaseCahce;

    private PurchaseManager() {
    }

    public PurchaseManager(Activity context) {
        this.context = context;

        iabHelper = new IabHelper(context, context.getString(R.string.in_app_base64_encoded_public_key));
        // Without a listener every notify method does nothing, because each one checks for null
        // before calling out.
        if (this.context instanceof PurchaseListener) {
            purchaseListener = (PurchaseListener) context;
        }
        purchaseCahce = new PurchaseCahce(context);
        isInDevelopment = context.getResources().getBoolean(R.bool.development);
   }

    public boolean isIabSetupSuccess() {
        return this.isIabSetupSuccess;
    }

    /**
     * With inventory already loaded the answer is computed at once; otherwise a query runs, and
     * its listener reports verification because edition is now non-null. If setup has not
     * succeeded, purchaseVerificationFailed is sent straight away.
     */
    public void verifyPurchase(Edition editon) {
        this.edition = editon;
        if (inventory == null) {
            if (isIabSetupSuccess()) {
                iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
            } else {
                notifyVerificationStatus(false);
            }
        } else {
            notifyVerificationStatus(true);
        }
    }

    /**
     * The request code comes from the rc_request resource, and the activity must pass its activity
     * result to handleActivityResult for iabPurchaseFinishedListener to fire.
     */
    public void initiatePurchase(Edition edition) {
        if (isIabSetupSuccess()) {
            this.edition = edition;
            String itemId = edition.getInAppPurchaseId();
            // Only the id sent to the purchase flow is replaced; the listener later caches the
            // edition's own id.
            if(isInDevelopment) {
                itemId = context.getResources().getString(R.string.testItemId);
            }
            iabHelper.launchPurchaseFlow(context, itemId,
                    context.getResources().getInteger(R.integer.rc_request), iabPurchaseFinishedListener);
        } else {
            notifyPurchaseStatus(false);
        }
    }

    /**
     * Both branches finish in iabSubscriptionFinishedListener, but in development the test id is
     * bought through the plain purchase flow rather than the subscription flow.
     */
    public void initiateMonthlySusbscriptionPurchase() {
        String subscriptionItemId = context.getResources().getString(R.string.oneMonthSubscriptionItemId);
        if(isInDevelopment) {
            subscriptionItemId = context.getResources().getString(R.string.testItemId);
            iabHelper.launchPurchaseFlow(context, subscriptionItemId,
                    context.getResources().getInteger(R.integer.rc_request), iabSubscriptionFinishedListener);
        }
        else {
            iabHelper.launchSubscriptionPurchaseFlow(context, subscriptionItemId,
                    context.getResources().getInteger(R.integer.rc_request), iabSubscriptionFinishedListener);

        }
    }

    /**
     * In development only the cache counts; otherwise an inventory hit or a SKU cached in an
     * earlier session is enough, so a cached item reads as purchased even before inventory loads.
     */
    public boolean isItemPurchased(String itemId) {
        boolean isPurchased = false;

        if(isInDevelopment) {
            isPurchased = purchaseCahce.isPurchaseCached(itemId);

        }
        else {
            if ((inventory != null && inventory.hasPurchase(itemId))
                    ||purchaseCahce.isPurchaseCached(itemId)) {
                isPurchased = true;
            }
        }
        return isPurchased;
    }

    /**
     * In development any cached period counts, whatever its dates; otherwise only the inventory
     * decides, so this is false until an inventory query has succeeded.
     */
    public boolean isMonthlySubscribed() {
        boolean isSubscribed = false;

        if(isInDevelopment) {
            if (purchaseCahce.getMonthlySubscriptions().size() > 0) {
                isSubscribed = true;
            }
        }
        else {
            if (inventory != null && inventory.hasPurchase(context.getResources().getString(R.string.oneMonthSubscriptionItemId))) {
                isSubscribed = true;
            }
        }
        return isSubscribed;
    }

    /**
     * Returns null outside development when isMonthlySubscribed is false, including before
     * inventory loads.
     */
    public String getSubscriptionOrderId() {

        String orderId = null;
        if(isInDevelopment) {
            orderId = "transactionId.android.test.purchased";
        }
        else {
             if (isMonthlySubscribed()) {
                orderId = inventory.getPurchase(context.getResources().getString(R.string.oneMonthSubscriptionItemId)).getOrderId();
            }
        }
        return orderId;
    }

    /**
     * An edition matches when its start or its end falls strictly between a period's purchase and
     * expiry dates. Example: period Jan 1 to Feb 1, edition Jan 20 to Feb 10; the start is inside,
     * so it is valid. An edition that begins exactly on the purchase date and ends after expiry
     * matches neither test.
     */
    public boolean isItemValidInSubscription(Date startTime,Date endTime) {

        boolean isValid = false;

        ArrayList<Subscription> subscriptions = purchaseCahce.getMonthlySubscriptions();
        for(Subscription subscription : subscriptions) {
            if(startTime.after(subscription.getPurchaseDate()) && startTime.before(subscription.getExpiryDate())) {
                isValid = true;
            }
            if(endTime.after(subscription.getPurchaseDate()) && endTime.before(subscription.getExpiryDate())) {
                isValid = true;
            }
        }
        // Fallback from the inventory: the period runs from the purchase time to one month after
        // the current time, not after the purchase. Example: bought Mar 1 and checked Mar 20 gives
        // Mar 1 to Apr 20.
        if(!isValid && inventory != null) {
            Purchase subscriptionPurchase = inventory.getPurchase(context.getResources().getString(R.string.oneMonthSubscriptionItemId));
            if(subscriptionPurchase != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.MONTH, 1);
                Subscription subscription = new Subscription(subscriptionPurchase.getOrderId(),new Date(subscriptionPurchase.getPurchaseTime()), calendar.getTime());
                if(startTime.after(subscription.getPurchaseDate()) && startTime.before(subscription.getExpiryDate())) {
                    isValid = true;
                }
                if(endTime.after(subscription.getPurchaseDate()) && endTime.before(subscription.getExpiryDate())) {
                    isValid = true;
                }
                // A match is cached so that later calls succeed in the loop above, and it is
                // posted with notify false so the listener hears nothing about the server call.
                if(isValid) {
                    purchaseCahce.cacheMonthlySubscription(subscription);
                    new ServerSubscription(context,true, subscriptionPurchase,subscription,false).execute();
                }
            }
        }

        return isValid;
    }

    /**
     * The success flag is stored before the listener is told, so a listener can call
     * verifyPurchase or initiatePurchase from setupIabSuccess.
     */
    public void setupIab() {
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                isIabSetupSuccess = result.isSuccess();
                if (result.isSuccess()) {
                    if(purchaseListener != null) {
                        purchaseListener.setupIabSuccess();
                    }
                } else {
                    if(purchaseListener != null) {
                        purchaseListener.setupIabFailed();
                    }
                }
            }
        });
    }

    /**
     * Unlike verifyPurchase this does not check the setup flag. The result is reported as a
     * restore only while edition is null; with a verification pending it is reported as that
     * verification instead.
     */
    public void restorePurchases() {
        iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
    }

    /**
     * Returns true when the helper consumed the result; this must be called from the activity's
     * result handling or the purchase listeners never run.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }


    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            // In development the query result and inventory are ignored and success is reported.
            if(isInDevelopment) {
                if (edition != null) {
                    notifyVerificationStatus(true);
                } else {
                    notifyRestoreStatus(true);
                }
            }
            else {
                if (result != null && result.isSuccess()) {
                    inventory = inv;
                    // Every owned SKU except the subscription is written to the cache, so
                    // isItemPurchased can still answer from it later.
                    for (Purchase purchase : inventory.getAllPurchases()) {
                        if (!purchase.getSku().equals(context.getResources().getString(R.string.oneMonthSubscriptionItemId))) {
                            purchaseCahce.cachePurchase(purchase.getSku());
                        }
                    }
                    // When subscribed, reporting is deferred until RestoreSubscriptions has
                    // fetched the periods for this order id; its onPostExecute then notifies.
                    if (isMonthlySubscribed()) {
                        Purchase purchase = inventory.getPurchase(context.getResources().getString(R.string.oneMonthSubscriptionItemId));
                        if (purchase != null) {
                            new RestoreSubscriptions().execute(purchase.getOrderId());
                        }
                    } else {
                        if (edition != null) {
                            notifyVerificationStatus(true);
                        } else {
                            notifyRestoreStatus(true);
                        }
                    }
                } else {
                    if (edition != null) {
                        notifyVerificationStatus(false);
                    } else {
                        notifyRestoreStatus(false);
                    }
                }
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener iabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if(isInDevelopment) {
                // A missing purchase object is the only failure test here; the result code is not
                // read in development.
                if(info != null) {
                    // Test purchases are consumed so they can be bought again
                    iabHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            // The edition's real id is cached rather than the test id, and edition
                            // must still be set because it is cleared only when
                            // notifyPurchaseStatus runs after the server call.
                            purchaseCahce.cachePurchase(edition.getInAppPurchaseId());
                            new ServerSubscription(context,false,purchase,null,true).execute();
                        }
                    });
                }
                else {
                    notifyPurchaseStatus(false);
                }
            }
            else {
                if (result.isSuccess()) {
                    // A successful result for a different SKU than the pending edition is reported
                    // as a failed purchase.
                    if(info.getSku().equals(edition.getInAppPurchaseId())) {
                        // The inventory refresh, the local cache write and the server post all
                        // start here, and the purchase is cached before either asynchronous answer
                        // arrives.
                        iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
                        purchaseCahce.cachePurchase(edition.getInAppPurchaseId());
                        new ServerSubscription(context,false,info,null,true).execute();
                    }
                    else {
                        Log.e("","Purchase failed");
                        notifyPurchaseStatus(false);
                    }
                }
                else {
                    notifyPurchaseStatus(false);
                }
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener iabSubscriptionFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            // Declared final so the consume callback below can use it.
            final Calendar calendar = Calendar.getInstance();

            if(isInDevelopment) {
                if(info != null) {
                    iabHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {

                            // In development the period starts now and expires one calendar month
                            // later.
                            calendar.setTimeInMillis(new Date().getTime());
                            calendar.add(Calendar.MONTH, 1);
                            Date expiryTime = calendar.getTime();
                            Subscription subscription = new Subscription(purchase.getOrderId(),new Date(), expiryTime);
                            purchaseCahce.cacheMonthlySubscription(subscription);
                            new ServerSubscription(context,true,purchase, subscription,true).execute();
                        }
                    });
                }
                else {
                    notifySubscriptionStatus(false);
                }
            }
            else {
                if (result.isSuccess()) {
                    // Expiry is one calendar month after purchase, and Calendar clamps the day, so
                    // a purchase on Jan 31 expires on the last day of February.
                    calendar.setTimeInMillis(info.getPurchaseTime());
                    calendar.add(Calendar.MONTH, 1);
                    Date expiryTime = calendar.getTime();
                    Subscription subscription = new Subscription(info.getOrderId(),new Date(info.getPurchaseTime()), expiryTime);
                    purchaseCahce.cacheMonthlySubscription(subscription);
                    // The period is cached whatever the server answers, and success or failure
                    // reaches the listener only after the server call through
                    // notifySubscriptionStatus.
                    new ServerSubscription(context,true,info,subscription,true).execute();
                }
                else {
                    notifySubscriptionStatus(false);
                }
            }
        }
    };

    /**
     * Success here means ownership could be checked: the edition counts as bought when its id is
     * purchased or cached, or when a subscription period covers its dates. Edition must be
     * non-null on this path.
     */
    private void notifyVerificationStatus(boolean isSuccess) {
        if (isSuccess) {
            boolean hasPurchased = false;

            if (isItemPurchased(edition.getInAppPurchaseId())
                    || isItemValidInSubscription(edition.getStartDate(), edition.getEndDate())) {
                hasPurchased = true;
            }
            if (purchaseListener != null) {
                purchaseListener.purchaseVerificationComplete(edition, hasPurchased);
            }
        } else {
            if (purchaseListener != null) {
                purchaseListener.purchaseVerificationFailed(edition,"");
            }
        }
        // Clearing edition makes the next inventory result without a pending edition go to the
        // restore path.
        edition = null;
    }

    /**
     * Leaves edition untouched, unlike the verification and purchase notifiers.
     */
    private void notifyRestoreStatus(boolean isSuccess) {
        if (isSuccess) {
            if(purchaseListener != null) {
                purchaseListener.purchaseRestoreSuccess();
            }
        } else {
            if(purchaseListener != null) {
                purchaseListener.purchaseRestoreFailed();
            }
        }
    }

    private void notifyPurchaseStatus(boolean isSuccess) {
        if (isSuccess) {
            if(purchaseListener != null) {
                purchaseListener.itemPurchaseSuccess(edition);
            }
        } else {
            if(purchaseListener != null) {
                purchaseListener.itemPurchaseFailed(edition,"");
            }
        }
        // Cleared after reporting, so any later callback that reads edition sees null.
        edition = null;
    }

    private void notifySubscriptionStatus(boolean isSuccess) {

        if(isSuccess) {
            if(purchaseListener != null) {
                purchaseListener.subscriptionSuccess();
            }
        }
        else {
            if(purchaseListener != null) {
                purchaseListener.subscriptionFailed("");
            }
        }
    }

    /**
     * Fetches subscription periods from the server by order id on a background thread, then caches
     * them and reports on the main thread.
     */
    private class RestoreSubscriptions extends AsyncTask<String, Void, Subscription[]> {
        @Override
        protected Subscription[] doInBackground(String... ids) {
            Request request = new Request();
            request.setServiceName("SubscriptionService");
            request.setMethodName("getSubscriptionUpdates");
            ArrayList parameters = new ArrayList();
            // The parameter list holds one element, the whole ids array, rather than each id.
            parameters.add(ids);
            request.setParameters(parameters);

            GsonBuilder gsonBuilder = new GsonBuilder();
            // Dates in the server reply are parsed with the pattern y-M-d.
            gsonBuilder.setDateFormat("y-M-d");
            Gson gson = gsonBuilder.create();

            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter(gson));

            Subscription[] subscriptions = null;
            try {
                // A RestClientException is logged and yields null, which skips caching below.
                subscriptions = restTemplate.postForObject(context.getResources().getString(R.string.service_prod_url), request, Subscription[].class);
            } catch (RestClientException rex) {
                Log.e("","Subscription Exception :" + rex.getMessage());
            }

            return subscriptions;
        }

        @Override
        protected void onPostExecute(Subscription[] result) {
            // Each returned period is appended to the cache without removing existing ones, so
            // repeated restores add duplicate entries.
            if (result != null) {
                for (Subscription subscription : result) {
                    purchaseCahce.cacheMonthlySubscription(subscription);
                }
            }
            // Success is reported even when the fetch returned null.
            if (edition != null) {
                notifyVerificationStatus(true);
            } else {
                notifyRestoreStatus(true);
            }
        }
    }

    /**
     * Posts a purchase, and for subscriptions its period, to the server; notify decides whether
     * the outcome reaches the listener, and isRenewable picks the subscription or item notifier.
     */
    private class ServerSubscription extends AsyncTask<Void, Void, Boolean> {

        Context context;
        boolean isRenewable;
        Purchase purchase;
        Subscription subscription;
        boolean notify;

        ServerSubscription(Context context, boolean isRenewable,Purchase purchase, Subscription subscription, boolean notify) {

            this.context = context;
            this.isRenewable = isRenewable;
            this.purchase = purchase;
            this.subscription = subscription;
            this.notify = notify;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            Request request = new Request();
            request.setServiceName("SubscriptionService");
            request.setMethodName("subscribe");
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ArrayList webParams = new ArrayList();
            // The server reads these six values by position; expiry and receipt data are always
            // sent empty.
            webParams.addAll(Arrays.asList(new String[]{
                    purchase.getSku(),                                      //Item Id
                    purchase.getOrderId(),                                  //Order Id
                    dateFormat.format(new Date(purchase.getPurchaseTime())),//TransactionDate
                    "",                                                     //Expiry
                    "",                                                     //ReceiptData
                    "android"                                               //Store
                    }));
            // The four renewable values are added only for subscriptions, where the subscription
            // argument must then be non-null.
            if(isRenewable) {
                webParams.addAll(Arrays.asList(
                        new String[]{
                                "1",                                                    //IsRenewable
                                subscription.getOrderId(),                              //Renewable order Id
                                dateFormat.format(subscription.getPurchaseDate()),      //Renewable Purchase Date
                                dateFormat.format(subscription.getExpiryDate())         //Renewable Expiry Date
                        }
                    ));
            }
            // The purchase token always comes last, at index 6 for items and index 10 for
            // subscriptions.
            webParams.add(purchase.getToken());
            request.setParameters(webParams);

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter(gson));

            SubscriptionResult result = null;

            try {
                result = restTemplate.postForObject(context.getResources().getString(R.string.service_prod_url), request, SubscriptionResult.class);
            } catch (RestClientException rex) {
                Log.e("","Subscription Exception :" + rex.getMessage());
            }

            if(result != null) {
                Log.v("","Result :" + result.getResult());
            }
            // True only when the server replied and its result equals success; a network error
            // gives false.
            return result != null && result.getResult().equals("success") ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // notify is false only for the silent post from isItemValidInSubscription.
            if(notify) {
                if(isRenewable) {
                    notifySubscriptionStatus(result.booleanValue());
                }
                else {
                    notifyPurchaseStatus(result.booleanValue());
                }
            }
        }
    }

    /**
     * Gson target for the server reply, which carries a single result string.
     */
    private class SubscriptionResult {

        String result;
        public String getResult() {
            return result;
        }
        public void setResult(String result) {
            this.result = result;
        }
    }

    /**
     * Stores two JSON arrays in the activity's private preferences: purchased SKUs under the
     * cachedSkuKey resource string, and subscription periods under the subscription item id used
     * as the key.
     */
    private class PurchaseCahce {

        SharedPreferences sharedPreferences;
        Gson gson;

        public PurchaseCahce(Activity context) {

            sharedPreferences = context.getPreferences(Context.MODE_PRIVATE);
            GsonBuilder gsonBuilder = new GsonBuilder();
            gson = gsonBuilder.create();
        }

        /**
         * Duplicates are skipped, and nothing is written when the stored value could not be read
         * and the list is null.
         */
        public void cachePurchase(String purchaseSKUId) {

            ArrayList<String> purchasedSKUs = getPurchasedSKUs();
            if(purchasedSKUs != null && !purchasedSKUs.contains(purchaseSKUId)) {
                Log.e("","Caching purchase " + purchaseSKUId);
                purchasedSKUs.add(purchaseSKUId);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(context.getResources().getString(R.string.cachedSkuKey),gson.toJson(purchasedSKUs.toArray()));
                editor.commit();
            }
        }

        public boolean isPurchaseCached(String purchaseSKUId) {
            // Reads and parses the preferences twice; a null list counts as not cached.
            return  getPurchasedSKUs() != null && getPurchasedSKUs().contains(purchaseSKUId) ? true : false;
        }

        /**
         * On first use an empty JSON array is stored so that the key exists. A stored value that
         * is not a string gives ClassCastException and a null return, which callers take as a
         * failed read.
         */
        private ArrayList<String> getPurchasedSKUs() {
            ArrayList<String> purchasedSKUSet = new ArrayList<String>();
            String cacheKey = context.getResources().getString(R.string.cachedSkuKey);

            try {
                String purchasedSKUString = sharedPreferences.getString(cacheKey, null);
                if(purchasedSKUString == null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(cacheKey, gson.toJson(new String[0]));
                    editor.commit();
                }
                else {
                    purchasedSKUSet.addAll(Arrays.asList(gson.fromJson(purchasedSKUString, String[].class)));
                }
            }
            catch (ClassCastException e) {
                purchasedSKUSet = null;
            }
            return purchasedSKUSet;
        }

        /**
         * Appends without checking for an equal period, and writes nothing when the read failed.
         */
        public void cacheMonthlySubscription(Subscription subscription) {

            ArrayList<Subscription> subscriptions = getMonthlySubscriptions();
            String subscriptionItemId = context.getResources().getString(R.string.oneMonthSubscriptionItemId);

            if(subscriptions != null) {
                subscriptions.add(subscription);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(subscriptionItemId,gson.toJson(subscriptions.toArray()));
                editor.commit();
            }
        }

        /**
         * Any exception while reading, including unparseable JSON, returns null rather than an
         * empty list, so callers must tell a failed read from no subscriptions.
         */
        public ArrayList<Subscription> getMonthlySubscriptions() {

            ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();
            String subscriptionItemId = context.getResources().getString(R.string.oneMonthSubscriptionItemId);
            try {
                String cachedSubscription = sharedPreferences.getString(subscriptionItemId, null);
                if(cachedSubscription == null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(subscriptionItemId, gson.toJson(new Subscription[0]));
                    editor.commit();
                }
                else {
                    subscriptions.addAll(Arrays.asList(gson.fromJson(cachedSubscription, Subscription[].class)));
                }
            }
            catch (Exception e) {
                subscriptions = null;
            }
            return subscriptions;
        }
    }
}
