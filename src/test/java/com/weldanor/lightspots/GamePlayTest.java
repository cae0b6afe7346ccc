/*
 * Drives games 1 and 2 end to end: each test starts the activity through TestApp, selects a game,
 * draws the mask and clicks the control button, then presses mask buttons as spots light.
 * SPOT_OF_MASK_BUTTON maps lit spots to mask buttons, so a test can answer whichever spot lights
 * or pick a wrong button on purpose. Results are read from on-screen text, from the sound pool
 * shadow and from messages logged under the FirebaseAnalytics tag. The game times its own turns,
 * so the tests wait on conditions rather than on fixed delays.
 */
package com.weldanor.lightspots;

import static com.weldanor.lightspots.TestApp.advance;
import static com.weldanor.lightspots.TestApp.field;
import static com.weldanor.lightspots.TestApp.litSpot;
import static com.weldanor.lightspots.TestApp.text;
import static com.weldanor.lightspots.TestApp.view;
import static com.weldanor.lightspots.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.LinearGradient;
import android.widget.TextView;

import com.weldanor.lightspots.ui.MaskingImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Playing: game 1 (J4), stopping a game (J5) and game 2 (J6), through the mask as a player does.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

    /**
     * The spot each mask button answers in game 1: button 0 spot 4, 1 spot 6, 2 spot 2, 3 spot 8.
     * Game 2 lights the same spot for each button.
     */
    private static final int[] SPOT_OF_MASK_BUTTON = {4, 6, 2, 8};

    @Test
    public void game1ScoresTheMatchingButtonAndLosesOnAWrongOne() {
        Game1And2Activity activity = TestApp.start().get();
        TestApp.selectGame(activity, 1);
        MaskingImageView mask = TestApp.drawMask(activity);
        // The controller's field name is passed in so that the sounds that controller plays can be
        // checked through the returned shadow.
        ShadowSoundPool sounds = TestApp.loadSounds(activity, "game1Controller");

        // The control button starts the game, its label turns to Stop, and round 1 is shown.
        view(activity, R.id.btn_game_control).performClick();
        assertEquals("Stop", text(activity, R.id.btn_game_control));
        assertEquals("1", text(activity, R.id.tv_round_value));

        // Answer the first button spot that lights.
        waitUntil("a button spot", 20000, () -> maskButtonFor(litSpot(activity)) >= 0);
        // The answered spot is kept in a local that never changes, so the lambda below can compare
        // later spots against it.
        int answered = litSpot(activity);
        TestApp.pressMaskButton(mask, maskButtonFor(answered));
        // The next turn counts only when a spot other than the answered one lights, so a spot that
        // stays lit after the press is not mistaken for a new turn.
        waitUntil("the next turn", 3000, () -> litSpot(activity) >= 0 && litSpot(activity) != answered);
        // A move sound and a press sound must both have played by now.
        assertTrue(sounds.wasResourcePlayed(R.raw.move4));
        assertTrue(sounds.wasResourcePlayed(R.raw.pressed6));
        // Only a non-empty score is checked; the number of points is not.
        assertFalse(text(activity, R.id.tv_score_value).isEmpty());

        // Then a wrong button.
        int lit = litSpot(activity);
        // For a lit spot 6, wrongButtonFor gives button 0, which answers spot 4, so the press is a
        // mismatch.
        TestApp.pressMaskButton(mask, wrongButtonFor(lit));
        waitUntil("the lose message", 3000, () -> "You lose".equals(text(activity, R.id.tv_message_main)));
        assertTrue(view(activity, R.id.fl_game_messages).isShown());
        assertTrue(sounds.wasResourcePlayed(R.raw.failure1));
        // The control label is read only after 600 ms have been advanced past the lose message.
        advance(600);
        assertEquals("Run again", text(activity, R.id.btn_game_control));
        // The lose event must carry game 1, mode 1 and round 1 among its logged parameters.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log ->
                log.msg.startsWith("game_lose") && log.msg.contains("game_selected=1")
                        && log.msg.contains("game_mode=1") && log.msg.contains("game_round=1")));
    }

    @Test
    @Config(shadows = PaidBillingClient.class)
    public void game1WonOnEveryLevelShowsTheWinAndOnceTheSnackbar() {
        Game1And2Activity activity = TestApp.start().get();
        TestApp.selectGame(activity, 1);
        // Buying extension 1 under PaidBillingClient completes, which allows the mode choice on
        // the next line.
        TestApp.buy(activity, 1);
        TestApp.choose(activity, R.id.game_1_rb_4); // mode 3: any button when the centre lights
        MaskingImageView mask = TestApp.drawMask(activity);

        view(activity, R.id.btn_game_control).performClick();
        // last holds the spot seen at the previous check, shared with the lambda through a
        // one-element array.
        final int[] last = {-1};
        waitUntil("the win", 60000, () -> {
            int lit = litSpot(activity);
            // Spot 0 is answered only on its rising edge (lit now, not lit at the previous check),
            // so one lighting is pressed once even when it is seen over several checks.
            if (lit == 0 && last[0] != 0) {
                TestApp.pressMaskButton(mask, 0);
            }
            last[0] = lit;
            return "You win!".equals(text(activity, R.id.tv_message_main));
        });
        // The win leaves the round counter at 4, the last level of game 1.
        assertEquals("4", text(activity, R.id.tv_round_value));
        TextView message = view(activity, R.id.tv_message_main);
        // The win message is painted with a LinearGradient shader.
        assertTrue(message.getPaint().getShader() instanceof LinearGradient);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log ->
                log.msg.startsWith("game_win") && log.msg.contains("game_mode=3")));

        // The message stays 5.5 s; then, on this first win of game 1, the snackbar shows.
        String snackbar = activity.getString(R.string.snackbar_msg);
        // advanceUntil moves time on until the window's described text contains the snackbar
        // message.
        TestApp.advanceUntil("the snackbar", 10000,
                () -> TestApp.describe(activity.getWindow().getDecorView()).contains(snackbar));
        assertFalse(view(activity, R.id.fl_game_messages).isShown());
        // The first-win flag is now stored as false.
        assertFalse(activity.prefs.getBoolean("key_first_time_win_game_1", true));
    }

    @Test
    public void stoppingARunningGameEndsItAndLogsGameStop() {
        Game1And2Activity activity = TestApp.start().get();
        TestApp.selectGame(activity, 1);
        view(activity, R.id.btn_game_control).performClick();
        // Stopping is tried only after a spot has lit, so the game is running.
        waitUntil("the first light", 3000, () -> litSpot(activity) >= 0);

        view(activity, R.id.btn_game_control).performClick();
        assertEquals("Run again", text(activity, R.id.btn_game_control));
        // After the stop, the menu animation is off.
        assertFalse(activity.isMenuAnimationOn());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log ->
                log.msg.startsWith("game_stop") && log.msg.contains("game_selected=1")
                        && log.msg.contains("game_mode=1") && log.msg.contains("game_score=")));
        waitUntil("the lights off", 3000, () -> litSpot(activity) < 0);
        // This is wall-clock time: for 1.5 s after the lights go off, each check asserts that no
        // spot is lit, so any turn still due from before the stop must not light one.
        long end = System.currentTimeMillis() + 1500;
        waitUntil("no more turns", 3000, () -> {
            assertEquals(-1, litSpot(activity));
            return System.currentTimeMillis() > end;
        });
    }

    @Test
    public void game2IsWonByRepeatingEveryLevelsLongerSequence() {
        ActivityController<Game1And2Activity> app = TestApp.start();
        Game1And2Activity activity = app.get();
        TestApp.selectGame(activity, 2);
        // Choosing game 2 sets the two-line title.
        assertEquals("Light Spots\nLight Memory", text(activity, R.id.toolbar_title));
        MaskingImageView mask = TestApp.drawMask(activity);

        view(activity, R.id.btn_game_control).performClick();
        for (int level = 1; level <= 4; level++) {
            StringBuilder shown = new StringBuilder();
            // Level n shows n + 2 lights: 3 at level 1, rising to 6 at level 4.
            int lights = level + 2;
            waitUntil("level " + level + " shown", 15000, () -> {
                int lit = litSpot(activity);
                String button = lit < 0 ? "" : String.valueOf(maskButtonFor(lit));
                // A button is added only when it differs from the last one recorded, so a single
                // light seen over several checks is counted once.
                if (!button.isEmpty() && (shown.length() == 0 || shown.charAt(shown.length() - 1) != button.charAt(0))) {
                    shown.append(button);
                }
                // The sequence counts as shown once its length matches and the mask's private
                // btnsEnabled field is true again.
                return shown.length() == lights && (Boolean) field(mask, "btnsEnabled");
            });
            assertEquals(String.valueOf(level), text(activity, R.id.tv_round_value));
            for (int i = 0; i < lights; i++) {
                // Each recorded digit becomes a button index ('2' - '0' = 2). The 150 ms pause
                // keeps each press past the 100 ms window in which MaskingImageViewTest shows a
                // second press being dropped.
                TestApp.pressMaskButton(mask, shown.charAt(i) - '0');
                TestApp.sleep(150);
            }
            if (level < 4) {
                // The test waits for the lights to go off, so the last light of this level is not
                // read as the first light of the next.
                waitUntil("the next level", 5000, () -> litSpot(activity) < 0);
            }
        }
        waitUntil("the win", 3000, () -> "You win!".equals(text(activity, R.id.tv_message_main)));

        // The player leaves while the win message shows; its end finds the activity gone.
        app.pause().stop().destroy();
        advance(6000);
    }

    /**
     * Returns the position of spot in SPOT_OF_MASK_BUTTON, or -1 when no button answers it: spot 2
     * gives 2, spot 0 gives -1.
     */
    private static int maskButtonFor(int spot) {
        for (int button = 0; button < 4; button++) {
            if (SPOT_OF_MASK_BUTTON[button] == spot) {
                return button;
            }
        }
        return -1;
    }

    /**
     * Spot 4 belongs to button 0, so 1 is returned for it; any other spot gets button 0, which
     * answers only spot 4.
     */
    private static int wrongButtonFor(int spot) {
        return SPOT_OF_MASK_BUTTON[0] == spot ? 1 : 0;
    }

    /** Game 2 lights spot 4, 6, 2 or 8 for button 0, 1, 2 or 3. */
    private static int buttonOfGame2Spot(int spot) {
        return maskButtonFor(spot);
    }
}
