/*
 * Checks the screen's own behaviour rather than gameplay: hiding the toolbars, the game selector
 * and its about page, each bottom menu button, game state kept across pause and resume, and the
 * splash and billing activities. Each test starts the activity through TestApp and moves time on
 * with advance, mostly by 700 ms, so slide animations finish before their results are read.
 * Private fields of the activity, its controllers and the renderer are read through TestApp.field,
 * and prefs is read directly to confirm what was saved.
 */
package com.weldanor.lightspots;

import static com.weldanor.lightspots.TestApp.advance;
import static com.weldanor.lightspots.TestApp.idle;
import static com.weldanor.lightspots.TestApp.text;
import static com.weldanor.lightspots.TestApp.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import com.weldanor.lightspots.controllers.Game1Controller;
import com.weldanor.lightspots.opengl.OGL2SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The screen's jobs: the toolbars (J2), choosing a game (J3), the bottom menu (J7), pause and
 * resume (J12) and the two other activities (J13).
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    @Test
    public void tappingTheScreenSlidesBothToolbarsOutAndBackIn() {
        Game1And2Activity activity = TestApp.start().get();
        View top = view(activity, R.id.toolbar_top);
        View bottom = view(activity, R.id.toolbar_bottom);

        // A click on the container toggles both toolbars: the top one slides up (negative
        // translation) and the bottom one slides down.
        view(activity, R.id.container).performClick();
        advance(700);
        assertFalse(activity.isTbTopVisible());
        assertFalse(activity.isTbBtmVisible());
        assertTrue(top.getTranslationY() < 0);
        assertTrue(bottom.getTranslationY() > 0);

        view(activity, R.id.container).performClick();
        advance(700);
        assertTrue(activity.isTbTopVisible());
        // The 0.5 tolerance allows for float rounding where the slide back ends.
        assertEquals(0f, top.getTranslationY(), 0.5f);
        assertEquals(0f, bottom.getTranslationY(), 0.5f);
    }

    @Test
    public void choosingAGameShowsItsAboutPageOnFirstRunOnly() {
        Game1And2Activity activity = TestApp.start().get();

        view(activity, R.id.btn_game_1).performClick();
        // idle runs pending main-thread work, so the title and the about page are set before they
        // are read.
        idle();
        assertEquals("Light Spots\nSpot Catcher", text(activity, R.id.toolbar_title));
        assertEquals(activity.getString(R.string.game_1_about), text(activity, R.id.tv_about_game));
        assertTrue(view(activity, R.id.ll_game_about).isShown());
        assertTrue(view(activity, R.id.ll_game).isShown());
        Game1Controller controller = TestApp.field(activity, "game1Controller");
        // Before anything is bought, game 1 is in mode 1 with 4 levels.
        assertEquals(1, (int) TestApp.<Integer>field(controller, "mode"));
        assertEquals(4, (int) TestApp.<Integer>field(controller, "levelsAmount"));

        view(activity, R.id.btn_about_game).performClick();
        assertFalse(view(activity, R.id.ll_game_about).isShown());
        // Closing the about page clears the first-run flag, and that flag is what keeps the page
        // hidden on the second choice below.
        assertFalse(activity.prefs.getBoolean("key_first_run_game_1", true));
        // After 1.5 s plus the 700 ms slide, the toolbars have hidden by themselves.
        advance(1500 + 700);
        assertFalse(activity.isTbTopVisible());

        // A later run: back to the selector, then game 1 again.
        view(activity, R.id.container).performClick();
        advance(700);
        TestApp.clickMenu(activity, 0);
        assertTrue(view(activity, R.id.game_selector_container).isShown());
        view(activity, R.id.btn_game_1).performClick();
        idle();
        assertFalse(view(activity, R.id.ll_game_about).isShown());
        // With no about page, the toolbars show at once and hide again after the same 2.2 s.
        assertTrue(activity.isTbTopVisible());
        advance(1500 + 700);
        assertFalse(activity.isTbTopVisible());
        assertFalse(activity.isTbBtmVisible());
    }

    @Test
    public void theBottomMenuButtonsDoTheirJobs() {
        Game1And2Activity activity = TestApp.start().get();
        view(activity, R.id.btn_game_1).performClick();
        view(activity, R.id.btn_about_game).performClick();
        // 2.5 s lets the toolbars hide; the container click then shows them again.
        advance(2500);
        view(activity, R.id.container).performClick();
        advance(700);

        // 1: the about page, and on a long press the version
        TestApp.clickMenu(activity, 1);
        assertTrue(view(activity, R.id.ll_about).isShown());
        view(activity, R.id.btn_about_game).performClick();
        view(activity, R.id.container).performClick();
        advance(700);
        // menuButton gives the view id of menu button 1, which is then long-pressed.
        view(activity, TestApp.menuButton(activity, 1)).performLongClick();
        assertEquals("Version 1.0", ShadowToast.getTextOfLatestToast());

        // 2: sound off
        TestApp.clickMenu(activity, 2);
        assertFalse(activity.prefs.getBoolean("sound_on", true));
        Game1Controller controller = TestApp.field(activity, "game1Controller");
        // Sound off sets the game 1 controller's sound volume to 0 as well as the pref.
        assertEquals(0, (int) TestApp.<Integer>field(controller.getSoundController(), "currVolume"));
        advance(700);
        view(activity, R.id.container).performClick();
        advance(700);

        // 4: share
        TestApp.clickMenu(activity, 4);
        // Share starts a chooser, and the share intent it wraps is read from its EXTRA_INTENT
        // extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.shear_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // 3, 5, 6 and 7: still to come
        TestApp.clickMenu(activity, 3);
        assertEquals("Sorry, this is not supported.\nComing soon!", ShadowToast.getTextOfLatestToast());

        // 8: the purchase page; 9 stays hidden while nothing is owned
        TestApp.clickMenu(activity, 8);
        assertTrue(view(activity, R.id.ll_purchase_selection).isShown());
        assertFalse(view(activity, R.id.ll_settings).isShown());
        // Menu button 9 is gone while no extension is owned.
        assertEquals(View.GONE, view(activity, TestApp.menuButton(activity, 9)).getVisibility());
        view(activity, R.id.btn_about_game).performClick();
        view(activity, R.id.container).performClick();
        advance(700);

        // 0: back to the game selector
        TestApp.clickMenu(activity, 0);
        assertTrue(view(activity, R.id.game_selector_container).isShown());
        // Going back to the selector hides the game background.
        assertFalse(view(activity, R.id.game_bkgr).isShown());
    }

    @Test
    @Config(shadows = PaidBillingClient.class)
    public void aRunningGameKeepsItsLockAndColoursAcrossPauseAndResume() {
        ActivityController<Game1And2Activity> controller = TestApp.start();
        Game1And2Activity activity = controller.get();
        TestApp.selectGame(activity, 2);
        TestApp.buy(activity, 2);
        TestApp.choose(activity, R.id.game_2_rb_3); // mode 2: the colours change every level
        view(activity, R.id.btn_game_control).performClick();
        // In mode 2 the button colours are stored in the activity's intent under
        // game_2_mode_2_btn_colors once the game sets them; a copy is kept to compare after
        // resume.
        TestApp.waitUntil("the button colours", 5000,
                () -> activity.getIntent().getIntArrayExtra("game_2_mode_2_btn_colors") != null);
        int[] colours = activity.getIntent().getIntArrayExtra("game_2_mode_2_btn_colors").clone();

        controller.pause();
        OGL2SurfaceView glView = view(activity, R.id.gl_es2_surfaceview);
        // While the activity is paused, the renderer's colours are reset on the GL thread through
        // queueEvent, to the order 0, 1, 2, 3.
        glView.queueEvent(() -> glView.getRenderer().resetBtnsColors());
        TestApp.waitUntil("the colours reset", 3000,
                () -> Arrays.equals(new int[] {0, 1, 2, 3}, TestApp.field(glView.getRenderer(), "btnsColor")));
        controller.resume();
        idle();

        assertTrue(activity.isMenuAnimationOn());
        // On resume, the colours saved in the intent must reach the renderer again.
        TestApp.waitUntil("the colours back", 3000,
                () -> Arrays.equals(colours, TestApp.field(glView.getRenderer(), "btnsColor")));
        // A second click on the control button stops the running game.
        view(activity, R.id.btn_game_control).performClick();
    }

    @Test
    public void splashAndBillingActivitiesOpenAndBackClosesBilling() {
        assertNotNull(Robolectric.buildActivity(SplashActivity.class).setup().get());

        ActivityController<BillingActivity> billing = Robolectric.buildActivity(BillingActivity.class).setup();
        // Pressing back on the billing activity finishes it.
        billing.get().onBackPressed();
        assertTrue(billing.get().isFinishing());
    }
}
