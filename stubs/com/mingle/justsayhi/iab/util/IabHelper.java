// Stand-in for Google Play in-app billing: setup succeeds, nothing is owned, and a purchase flow ends
// unpaid (cancelled); only a test's own call to setTestPurchase makes the next flow end paid.
package com.mingle.justsayhi.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    private static Purchase testPurchase;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next purchase flow of this purchase's SKU ends paid with it. */
    public static synchronized void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }

    private static synchronized Purchase takeTestPurchase(String sku) {
        Purchase purchase = testPurchase;
        if (purchase == null || !purchase.getSku().equals(sku)) {
            return null;
        }
        testPurchase = null;
        return purchase;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(activity, sku, "inapp", requestCode, listener, extraData);
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = takeTestPurchase(sku);
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "User cancelled, not purchased."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), purchase);
        }
    }

    /** The flow ends without leaving the app, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "Successful consume of sku " + purchase.getSku()));
    }

    public void dispose() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }
}
