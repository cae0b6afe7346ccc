/*
 * A Robolectric shadow of BillingClient that a test applies with @Config(shadows =
 * PaidBillingClient.class). launchBillingFlow reads the real client's private listener field,
 * posts to the main looper a purchase update with response OK and one Purchase for the requested
 * sku, and returns OK at once.
 */
package com.weldanor.lightspots;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * Tests only: marks the billing stand-in as paid, so that every purchase completes.
 */
@Implements(BillingClient.class)
public class PaidBillingClient {

    /**
     * The BillingClient being shadowed; its listener field is read.
     */
    @RealObject
    private BillingClient realClient;

    @Implementation
    protected int launchBillingFlow(Activity activity, final String sku) {
        final PurchasesUpdatedListener listener = ReflectionHelpers.getField(realClient, "listener");
        // Posting lets launchBillingFlow return before the listener runs, so the purchase answer
        // arrives later on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingClient.BillingResponse.OK,
                        Collections.singletonList(new Purchase(sku)));
            }
        });
        return BillingClient.BillingResponse.OK;
    }
}
