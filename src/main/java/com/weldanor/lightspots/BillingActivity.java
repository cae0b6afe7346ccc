/*
 * A billing screen that reports a layout id of 0, and that logs and then closes itself when the
 * back button is pressed.
 */
package com.weldanor.lightspots;

import com.weldanor.lightspots.billingmodule.BaseBillingActivity;
import com.weldanor.lightspots.utils.AppLog;

public class BillingActivity extends BaseBillingActivity {
    final String TAG = "BillingActivity";

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        AppLog.v(TAG, "onBackPressed");
        navigateBack();
    }

    private void navigateBack() {
        finish();
    }
}
