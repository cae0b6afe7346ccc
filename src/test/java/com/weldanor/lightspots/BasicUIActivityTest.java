/*
 * Runs Game1And2Activity under Robolectric to check how the toolbar lock of BasicUIActivity treats
 * moves asked for before and after it is set, with advance() moving the clock by 700 ms.
 */
package com.weldanor.lightspots;

import static com.weldanor.lightspots.TestApp.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The toolbar lock of BasicUIActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicUIActivityTest {

    @Test
    public void aToolbarMoveWhileLockedIsIgnored() {
        Game1And2Activity activity = TestApp.start().get();
        View top = TestApp.view(activity, R.id.toolbar_top);

        // Lock first: the later request to move the toolbars leaves the top bar visible at
        // translation 0.
        activity.setCantMenuAnimate(true);
        activity.updateToolbars(true, true, true);
        advance(700);

        assertTrue(activity.isTbTopVisible());
        assertEquals(0f, top.getTranslationY(), 0.5f);
        assertTrue(activity.isMenuAnimationOn());
    }

    @Test
    public void aLockAskedForWhileAnUnlockIsPendingSurvivesIt() {
        Game1And2Activity activity = TestApp.start().get();

        // Move first, then lock: the pending hide still runs, and the lock is still on after it.
        activity.updateToolbars(true, true, true);
        activity.setCantMenuAnimate(true);
        advance(700);

        assertTrue(activity.isMenuAnimationOn());
        assertEquals(false, activity.isTbTopVisible());
    }

    @Test
    public void aToolbarMoveAfterTheContainerIsResetStillMoves() {
        Game1And2Activity activity = TestApp.start().get();
        View top = TestApp.view(activity, R.id.toolbar_top);

        activity.setContainerVisibility(false);
        activity.updateToolbars(true, true, false);

        // No clock advance: the top bar has already begun moving up by the time of the check.
        assertTrue(top.getTranslationY() < 0);
    }
}
