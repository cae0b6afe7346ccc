/*
 * Buys extensions through TestApp.buy and checks the effects on screen, in prefs and in the
 * BaseBillingActivity log. Without PaidBillingClient, the purchase update arrives with code 1 and
 * nothing unlocks. With it, the extension flag is saved, menu button 9 appears, the ad hides and
 * the game info header shows, and all of this survives recreate. With no network, an alert
 * replaces the purchase. The settings test follows a chosen mode and level into prefs, the
 * controller, the renderer and the labels.
 */
package com.weldanor.lightspots;

import static com.weldanor.lightspots.TestApp.advance;
import static com.weldanor.lightspots.TestApp.idle;
import static com.weldanor.lightspots.TestApp.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Buying the game extensions (J8) and the settings they open (J9). The billing stand-in answers
 * unpaid; only the tests marked with PaidBillingClient see a purchase complete.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void aPurchaseThatEndsUnboughtUnlocksNothing() {
        Game1And2Activity activity = TestApp.start().get();
        TestApp.selectGame(activity, 1);

        TestApp.buy(activity, 1);

        // billingLog joins every message under the tag, so contains finds the line wherever it was
        // logged.
        assertTrue(billingLog().contains("onPurchaseButtonClicked, purchaseCode=1"));
        // The update still arrives, but with code 1 rather than OK, and nothing is granted.
        assertTrue(billingLog().contains("onPurchasesUpdated, responseCode=1"));
        assertEquals(View.GONE, view(activity, TestApp.menuButton(activity, 9)).getVisibility());
        assertTrue(view(activity, R.id.ll_ad_view).isShown());
        assertFalse(view(activity, R.id.ll_game_info_header).isShown());
        assertFalse(activity.prefs.getBoolean("game_1_extension_available_key", false));
    }

    @Test
    public void withoutANetworkAnAlertSaysSoAndNoPurchaseStarts() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network to null makes the connectivity check fail before billing is
        // reached.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Game1And2Activity activity = TestApp.start().get();

        TestApp.buy(activity, 2);

        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        TextView message = (TextView) alert.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.cant_purchase_inet_not_avail), message.getText().toString());
        // No purchase click was logged.
        assertFalse(billingLog().contains("onPurchaseButtonClicked"));
    }

    @Test
    @Config(shadows = PaidBillingClient.class)
    public void aCompletedPurchaseUnlocksTheGameAndStaysUnlocked() {
        ActivityController<Game1And2Activity> controller = TestApp.start();
        Game1And2Activity activity = controller.get();
        TestApp.selectGame(activity, 1);
        // The ad view exists before buying.
        assertNotNull(TestApp.<Object>field(activity, "adView"));

        TestApp.buy(activity, 1);

        assertTrue(activity.prefs.getBoolean("game_1_extension_available_key", false));
        assertEquals(View.VISIBLE, view(activity, TestApp.menuButton(activity, 9)).getVisibility());
        // After buying, the banner inside the ad container is no longer shown.
        assertFalse(((android.view.ViewGroup) view(activity, R.id.ll_ad_view)).getChildAt(0).isShown());
        assertTrue(view(activity, R.id.ll_game_info_header).isShown());

        // recreate builds a new activity, so the unlock must come from saved state; the new
        // activity also creates no ad view.
        controller.recreate();
        idle();
        activity = controller.get();
        assertEquals(View.VISIBLE, view(activity, TestApp.menuButton(activity, 9)).getVisibility());
        assertNull(TestApp.field(activity, "adView"));
        TestApp.selectGame(activity, 1);
        assertTrue(view(activity, R.id.ll_game_info_header).isShown());
    }

    @Test
    @Config(shadows = PaidBillingClient.class)
    public void settingsSetTheModeAndLevelOfTheGame() {
        Game1And2Activity activity = TestApp.start().get();
        TestApp.selectGame(activity, 2);
        TestApp.buy(activity, 2);

        TestApp.clickMenu(activity, 9);
        assertTrue(view(activity, R.id.ll_settings).isShown());
        assertFalse(view(activity, R.id.ll_game_1_settings).isShown());
        // Mode radio 4 saves mode 3 and level radio 3 saves level 2, each one less than its
        // radio's number.
        view(activity, R.id.game_2_rb_4).performClick();
        view(activity, R.id.game_2_level_rb_3).performClick();
        view(activity, R.id.btn_about_game).performClick();
        advance(700);

        assertEquals(3, activity.prefs.getInt("game_2_mode_key", 0));
        assertEquals(2, activity.prefs.getInt("game_2_complexity_level_key", 0));
        Object game2 = TestApp.field(activity, "game2Controller");
        assertEquals(3, (int) TestApp.<Integer>field(game2, "mode"));
        // Level 2, shown as Hard, gives game 2 seven levels.
        assertEquals(7, (int) TestApp.<Integer>field(game2, "levelsAmount"));
        // The renderer's mode is waited for, not read at once.
        TestApp.waitUntil("the renderer's mode", 3000,
                () -> (Integer) TestApp.field(TestApp.renderer(activity), "gameMode") == 3);
        assertEquals("Reverse", TestApp.text(activity, R.id.tv_game_name));
        assertEquals("Hard", TestApp.text(activity, R.id.tv_level_name));
    }

    /**
     * Joins all messages logged under BaseBillingActivity, one per line.
     */
    private static String billingLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaseBillingActivity")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }
}
