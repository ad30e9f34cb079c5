/*
 * Runs a purchase through a billing call keyed by package and sku. The response code is wrapped in
 * an IabResult and handed to the listener before this method returns.
 */
package com.sm.videopopup.inapp;

import android.content.Context;

import billing.BillingStandIn;

/**
 * Runs the purchase of an in-app item through the billing service and reports its result.
 */
public class IabHelper {
    /**
     * Response code meaning success; IabResult.isSuccess compares against it.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result);
    }

    private final Context context;

    public IabHelper(Context context) {
        this.context = context;
    }

    public void launchPurchaseFlow(String sku, OnIabPurchaseFinishedListener listener) {
        int response = BillingStandIn.purchase(context.getPackageName(), sku);
        // For example, response code 1 gives the message "Purchase not completed (response 1)."
        // and a result whose isSuccess is false.
        listener.onIabPurchaseFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Purchase successful." : "Purchase not completed (response " + response + ")."));
    }
}
