// Part of the in-app billing stand-in: a purchase, made only by a test through IabHelper.setTestPurchase.
package com.mingle.justsayhi.iab.util;

public class Purchase {
    private final String packageName;
    private final String sku;
    private final String orderId;
    private final String token;
    private final String developerPayload;

    /**
     * Takes the fields directly; the billing sample's Purchase parses them from the purchase JSON
     * and signature.
     */
    public Purchase(String packageName, String sku, String orderId, String token, String developerPayload) {
        this.packageName = packageName;
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase " + sku + " order " + orderId;
    }
}
