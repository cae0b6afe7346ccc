/*
 * Checks Game1Controller's scoring and turn rules against a RecordingPresenter, whose calls are
 * kept as strings such as "lose", "over", "win", "flash 0" and "level 4". Most tests set private
 * fields by reflection and call doTurn themselves, so each rule meets a chosen spot, mode and turn
 * without the real clock. The last test uses the real startGame and waits on wall time.
 */
package com.weldanor.lightspots;

import static com.weldanor.lightspots.TestApp.field;
import static com.weldanor.lightspots.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.weldanor.lightspots.controllers.Game1Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The rules of game 1 that Game1Controller keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class Game1ControllerTest {

    private final RecordingPresenter presenter = new RecordingPresenter();

    private Game1Controller controller(int mode) {
        Game1Controller controller = new Game1Controller(RuntimeEnvironment.getApplication(), presenter,
                new Handler(Looper.getMainLooper()));
        controller.setMode(mode);
        return controller;
    }

    /** Presses the button while the spot (and colour) flashes; true when it scores. */
    private boolean scores(int mode, int spot, int colour, int button) {
        Game1Controller controller = controller(mode);
        ReflectionHelpers.setField(controller, "flashIndex", spot);
        ReflectionHelpers.setField(controller, "colorIndex", colour);
        controller.onGameBtnPressed(button, 0);
        int right = field(controller, "right");
        int wrong = field(controller, "wrong");
        // Exactly one counter must move: a press is either right or wrong, never both or neither.
        assertEquals(1, right + wrong);
        return right == 1;
    }

    @Test
    public void eachModeScoresItsOwnButtons() {
        // Modes 0 to 2: button 0 scores only on spot 8, 1 on spot 2, 2 on spot 4, 3 on spot 6; all
        // nine spots are tried with colour 0.
        int[] spotOfButton = {8, 2, 4, 6};
        for (int mode = 0; mode <= 2; mode++) {
            for (int button = 0; button < 4; button++) {
                for (int spot = 0; spot < 9; spot++) {
                    assertEquals("mode " + mode + " button " + button + " spot " + spot,
                            spot == spotOfButton[button], scores(mode, spot, 0, button));
                }
            }
        }
        // Modes 3 and 4: the centre spot; mode 4 also the button of its colour.
        int[] colourOfButton = {3, 2, 0, 1};
        // In mode 3 any button scores on spot 0 and not on 4; in mode 4 button b needs spot 0 and
        // colour colourOfButton[b], e.g. button 0 needs colour 3, and the right colour on spot 2
        // still fails.
        for (int button = 0; button < 4; button++) {
            assertTrue(scores(3, 0, 0, button));
            assertFalse(scores(3, 4, 0, button));
            for (int colour = 0; colour < 4; colour++) {
                assertEquals(colour == colourOfButton[button], scores(4, 0, colour, button));
            }
            assertFalse(scores(4, 2, colourOfButton[button], button));
        }
    }

    @Test
    public void aPressBeforeTheFirstFlashIsNotScored() {
        Game1Controller controller = controller(1);
        // No flashIndex is set, so the press comes before any flash: neither counter moves and no
        // loss is reported.
        controller.onGameBtnPressed(0, 0);
        idle();
        assertEquals(0, (int) field(controller, "right"));
        assertEquals(0, (int) field(controller, "wrong"));
        assertFalse(presenter.has("lose"));
    }

    @Test
    public void aPressIsScoredOnceATurnAndNotAtAllAfterTheEnd() {
        Game1Controller controller = controller(1);
        ReflectionHelpers.setField(controller, "flashIndex", 8);
        controller.onGameBtnPressed(0, 0);
        // A second press in the same turn is not counted again.
        controller.onGameBtnPressed(0, 0);
        assertEquals(1, (int) field(controller, "right"));

        // The next turn's button spot goes unanswered, which ends the game.
        ReflectionHelpers.setField(controller, "turn", 1);
        ReflectionHelpers.setField(controller, "turnsAmount", 10);
        ReflectionHelpers.setField(controller, "flashIndex", 2);
        ReflectionHelpers.setField(controller, "notPressed", true);
        ReflectionHelpers.callInstanceMethod(controller, "doTurn");
        // Once doTurn has ended the game, a press is not counted as wrong, and the presenter gets
        // only lose, then over.
        controller.onGameBtnPressed(0, 0);
        idle();
        assertEquals(0, (int) field(controller, "wrong"));
        assertEquals(Arrays.asList("lose", "over"), presenter.calls);
    }

    @Test
    public void aWrongPressReportsTheLossBeforeTheGameOver() {
        controller(1);
        // Spot 3 is not button 0's spot 8 in mode 1, so the press is wrong and the presenter gets
        // lose, then over, and nothing else.
        scores(1, 3, 0, 0);
        idle();
        assertEquals(2, presenter.calls.size());
        assertEquals("lose", presenter.calls.get(0));
        assertEquals("over", presenter.calls.get(1));
    }

    @Test
    public void anUnansweredButtonSpotLosesAndAnyOtherSpotScores() {
        for (int mode = 0; mode <= 4; mode++) {
            for (int spot = 0; spot < 9; spot++) {
                // Button spots are spot 0 in modes 3 and 4, spots 2, 4, 6 and 8 otherwise; e.g. in
                // mode 1 spot 4 loses when left unpressed, while spot 3 scores one right.
                boolean target = (mode >= 3) ? spot == 0 : spot % 2 == 0 && spot > 0;
                presenter.calls.clear();
                Game1Controller controller = controller(mode);
                ReflectionHelpers.setField(controller, "turn", 1);
                ReflectionHelpers.setField(controller, "turnsAmount", 10);
                ReflectionHelpers.setField(controller, "flashIndex", spot);
                // doTurn runs here without startGame, so the random sources and the clock it uses
                // are put in by hand.
                ReflectionHelpers.setField(controller, "secureRandom", new java.security.SecureRandom());
                ReflectionHelpers.setField(controller, "secureRandomAux", new java.security.SecureRandom());
                ReflectionHelpers.setField(controller, "secureRandomColor", new java.security.SecureRandom());
                ScheduledThreadPoolExecutor clock = new ScheduledThreadPoolExecutor(1);
                ReflectionHelpers.setField(controller, "delayedTaskExecutor", clock);
                ReflectionHelpers.callInstanceMethod(controller, "doTurn");
                idle();
                assertEquals("mode " + mode + " spot " + spot, target, presenter.has("lose"));
                // The test's own executor shows that the clock is shut down exactly when the game
                // is lost.
                assertEquals("the clock ends with the game", target, clock.isShutdown());
                assertEquals(target ? 0 : 1, (int) field(controller, "right"));
                controller.stopGame();
            }
        }
    }

    @Test
    public void eachComplexityPlaysItsLevelsAndTurns() throws InterruptedException {
        // Complexity 0 plays four levels of 10 to 13 turns, 46 in all; complexity 1 five levels,
        // 60 turns; complexity 2, 100 turns. The last level reported is complexity + 4.
        int[] turnsOfComplexity = {10 + 11 + 12 + 13, 10 + 11 + 12 + 13 + 14, 100};
        // The inverse of spotOfButton: spot 8 to button 0, 2 to 1, 4 to 2, 6 to 3, and -1 where no
        // button is pressed.
        int[] buttonOfSpot = {-1, -1, 1, -1, 2, -1, 3, -1, 0};
        for (int complexity = 0; complexity <= 2; complexity++) {
            presenter.calls.clear();
            Game1Controller controller = controller(0); // the lights run in order, 0 to 8
            controller.setComplexity(complexity);
            int turns = 0;
            while (!presenter.has("win")) {
                // Fails a run that has not won after 100 counted turns.
                assertTrue(turns <= 100);
                int spot = field(controller, "flashIndex");
                if (spot >= 0 && buttonOfSpot[spot] >= 0) {
                    controller.onGameBtnPressed(buttonOfSpot[spot], 0);
                }
                // In play only the tick calls doTurn, when no tick is pending: end the pending
                // clock first, so that doTurn finds it terminated and starts a new one.
                ScheduledThreadPoolExecutor clock = field(controller, "delayedTaskExecutor");
                if (clock != null) {
                    clock.shutdownNow();
                    assertTrue(clock.awaitTermination(5, TimeUnit.SECONDS));
                }
                ReflectionHelpers.callInstanceMethod(controller, "doTurn");
                idle();
                // The doTurn that reports the win is not counted as a turn.
                if (!presenter.has("win")) {
                    turns++;
                }
            }
            assertFalse(presenter.has("lose"));
            assertEquals(turnsOfComplexity[complexity], turns);
            assertTrue(presenter.has("level " + (complexity + 4)));
            assertFalse(presenter.has("level " + (complexity + 5)));
            controller.stopGame();
        }
    }

    @Test
    public void stopGameStopsTheTurnsAndAStartRightAfterPlaysANewGame() {
        Game1Controller controller = controller(0);
        controller.startGame();
        // Real start and real time: up to 3 s for the first flash, and after the second stop 1.6 s
        // bring no new presenter call, so no turn outlives stopGame.
        TestApp.waitUntil("the first flash", 3000, () -> presenter.has("flash 0"));
        controller.stopGame();
        idle();
        presenter.calls.clear();
        controller.startGame();
        TestApp.waitUntil("the first flash of the new game", 3000, () -> presenter.has("flash 0"));
        controller.stopGame();
        int flashes = presenter.calls.size();
        TestApp.sleep(1600);
        idle();
        assertEquals(flashes, presenter.calls.size());
    }
}
