package com.weldanor.lightspots.billingmodule;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.weldanor.lightspots.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins an activity to Google Play billing for the game extensions. It connects once the
 * subclass is created, if isInAppBillingRequired(), and reports owned or newly bought extensions
 * through updateUiOnPurchaseDone(), on the main thread.
 */
public abstract class BaseBillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private static final String TAG = "BaseBillingActivity";

    public static final String GAME_1_EXT_1_SKU = "game_1_ext_1";
    public static final String GAME_2_EXT_1_SKU = "game_2_ext_1";

    /**
     * Intent extra set by the caller of onPurchaseButtonClicked: 1 for game 1, 2 for game 2, 3 for
     * both.
     */
    public static final String PURCHASE_CODE_KEY = "purchase_code";

    private BillingClient billingClient;
    private final List<String> pendingSkus = new ArrayList<>();
    private volatile boolean game1Ext1Purchased = false;
    private volatile boolean game2Ext1Purchased = false;

    /**
     * The layout set in onCreate, or 0 when the subclass sets its own content.
     */
    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
    }

    /**
     * Connects here rather than in onCreate, so a subclass has read what it owns before it is
     * asked whether billing is required.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (billingClient == null && isInAppBillingRequired()) {
            billingClient = BillingClient.newBuilder(this).setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    AppLog.v(TAG, "onBillingSetupFinished, responseCode=" + responseCode);
                    if (responseCode == BillingClient.BillingResponse.OK && billingClient != null) {
                        handlePurchases(billingClient.queryPurchases());
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        super.onDestroy();
    }

    public boolean isInAppBillingRequired() {
        return true;
    }

    public boolean isGame1Ext1Purchased() {
        return game1Ext1Purchased;
    }

    public boolean isGame2Ext1Purchased() {
        return game2Ext1Purchased;
    }

    /**
     * Called once billing has reported an owned or newly bought extension.
     */
    public void updateUiOnPurchaseDone() {
    }

    /**
     * Buys the extensions named by the intent extra PURCHASE_CODE_KEY, one after another.
     */
    public void onPurchaseButtonClicked(View view) {
        int purchaseCode = getIntent().getIntExtra(PURCHASE_CODE_KEY, 0);
        AppLog.v(TAG, "onPurchaseButtonClicked, purchaseCode=" + purchaseCode);

        if (billingClient == null) {
            return;
        }
        if ((purchaseCode & 1) != 0) {
            pendingSkus.add(GAME_1_EXT_1_SKU);
        }
        if ((purchaseCode & 2) != 0) {
            pendingSkus.add(GAME_2_EXT_1_SKU);
        }
        launchNextPurchase();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        AppLog.v(TAG, "onPurchasesUpdated, responseCode=" + responseCode);
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            handlePurchases(purchases);
        }
        launchNextPurchase();
    }

    /**
     * Shows an alert with the message and an OK button.
     */
    protected void alert(int messageId, Object optionalParam) {
        new AlertDialog.Builder(this)
                .setMessage(getString(messageId, optionalParam))
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    private void launchNextPurchase() {
        if (billingClient != null && !pendingSkus.isEmpty()) {
            billingClient.launchBillingFlow(this, pendingSkus.remove(0));
        }
    }

    private void handlePurchases(List<Purchase> purchases) {
        boolean owned = false;
        for (Purchase purchase : purchases) {
            if (GAME_1_EXT_1_SKU.equals(purchase.getSku())) {
                game1Ext1Purchased = true;
                owned = true;
            } else if (GAME_2_EXT_1_SKU.equals(purchase.getSku())) {
                game2Ext1Purchased = true;
                owned = true;
            }
        }
        if (owned) {
            updateUiOnPurchaseDone();
        }
    }
}
