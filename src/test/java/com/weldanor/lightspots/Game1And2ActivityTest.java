/*
 * Drives a Game1And2Activity built by TestApp through its screen and preferences, checking the
 * button mapping of game 1, a first-run about panel per game, the fallback to the first mode and
 * level when an extension is not owned, the sound toggle and its icon, and the menu lock across
 * pause and resume.
 */
package com.weldanor.lightspots;

import static com.weldanor.lightspots.TestApp.field;
import static com.weldanor.lightspots.TestApp.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.weldanor.lightspots.interfaces.IGame1Controller;
import com.weldanor.lightspots.interfaces.IGame1SoundController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules Game1And2Activity keeps between the screen and the controllers.
 */
@RunWith(RobolectricTestRunner.class)
public class Game1And2ActivityTest {

    @Test
    public void maskButtonsMapToTheButtonsOfGame1() {
        Game1And2Activity activity = TestApp.start().get();
        TestApp.selectGame(activity, 1);
        final List<Integer> pressed = new ArrayList<>();
        // The real controller is swapped by reflection for a stub that records each flag it is
        // given, so only the activity's own mapping is seen.
        ReflectionHelpers.setField(activity, "game1Controller", new IGame1Controller() {
            @Override public void setMode(int mode) { }
            @Override public void setComplexity(int complexity) { }
            @Override public IGame1SoundController getSoundController() { return null; }
            @Override public void startGame() { }
            @Override public void stopGame() { }
            @Override public void onGameBtnPressed(int flag, long clickTime) { pressed.add(flag); }
            @Override public void onDestroy() { }
        });

        for (int maskButton = 0; maskButton < 4; maskButton++) {
            activity.onGameButtonTouch(maskButton, 0);
        }
        // Mask buttons 0, 1, 2, 3 arrive as flags 2, 3, 1, 0.
        assertEquals(java.util.Arrays.asList(2, 3, 1, 0), pressed);
    }

    @Test
    public void eachGameHasItsOwnFirstRun() {
        Game1And2Activity activity = TestApp.start().get();
        TestApp.selectGame(activity, 1);
        // Choosing game 1 clears its first-run key; game 2 keeps its own, so its first choice
        // still opens the about panel with game 2's text.
        assertFalse(activity.prefs.getBoolean("key_first_run_game_1", true));
        TestApp.clickMenu(activity, 0);

        view(activity, R.id.btn_game_2).performClick();
        assertTrue(view(activity, R.id.ll_game_about).isShown());
        assertEquals(activity.getString(R.string.game_2_about), TestApp.text(activity, R.id.tv_about_game));
    }

    @Test
    public void withoutItsExtensionAGameFallsBackToTheFirstModeAndLevel() {
        Game1And2Activity activity = TestApp.start().get();
        // Stored choices past the first ones: game 1 returns to mode 1 and level 0 (its first mode
        // is 1, not 0) with 4 levels, and game 2 to mode 0 and level 0, both in the preferences
        // and in the controllers.
        activity.prefs.edit().putInt("game_1_mode_key", 3).putInt("game_1_complexity_level_key", 2)
                .putInt("game_2_mode_key", 4).putInt("game_2_complexity_level_key", 2).commit();

        TestApp.selectGame(activity, 1);
        assertEquals(1, activity.prefs.getInt("game_1_mode_key", -1));
        assertEquals(0, activity.prefs.getInt("game_1_complexity_level_key", -1));
        assertEquals(1, (int) field(field(activity, "game1Controller"), "mode"));
        assertEquals(4, (int) field(field(activity, "game1Controller"), "levelsAmount"));

        TestApp.clickMenu(activity, 0);
        TestApp.selectGame(activity, 2);
        assertEquals(0, activity.prefs.getInt("game_2_mode_key", -1));
        assertEquals(0, activity.prefs.getInt("game_2_complexity_level_key", -1));
        assertEquals(0, (int) field(field(activity, "game2Controller"), "mode"));
    }

    @Test
    public void theSoundButtonFlipsTheSettingAndItsIcon() {
        Game1And2Activity activity = TestApp.start().get();
        TestApp.selectGame(activity, 1);
        ImageButton sound = view(activity, TestApp.menuButton(activity, 2));
        // The icon shows the other state: volume off while sound is on, volume up once a click
        // turns it off.
        assertEquals(R.drawable.ic_volume_off_white_24dp, shadowOf(sound.getDrawable()).getCreatedFromResId());

        TestApp.clickMenu(activity, 2);
        assertFalse(activity.prefs.getBoolean("sound_on", true));
        assertEquals(R.drawable.ic_volume_up_white_24dp, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // 700 ms pass between the two clicks, the same span the toolbar tests advance by.
        TestApp.advance(700);
        TestApp.clickMenu(activity, 2);
        assertTrue(activity.prefs.getBoolean("sound_on", false));
        assertEquals(R.drawable.ic_volume_off_white_24dp, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRunningGame1KeepsItsMenuLockAcrossPauseAndResume() {
        ActivityController<Game1And2Activity> controller = TestApp.start();
        Game1And2Activity activity = controller.get();
        TestApp.selectGame(activity, 1);
        view(activity, R.id.btn_game_control).performClick();

        // The menu lock set when the control button starts game 1 is still on after pause and
        // resume.
        controller.pause().resume();
        TestApp.idle();
        assertTrue(activity.isMenuAnimationOn());
        view(activity, R.id.btn_game_control).performClick();
    }
}
