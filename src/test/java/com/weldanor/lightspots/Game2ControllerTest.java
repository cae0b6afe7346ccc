/*
 * Checks Game2Controller's sequence and replay rules against a RecordingPresenter. replaying()
 * puts a controller straight into the replay phase of level 1 by reflection, with the given lights
 * as alLights and turnsAmount equal to their count, so presses are scored without first showing
 * the lights; phase 0 is the showing phase, in which presses are ignored.
 */
package com.weldanor.lightspots;

import static com.weldanor.lightspots.TestApp.field;
import static com.weldanor.lightspots.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.weldanor.lightspots.controllers.Game2Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The rules of game 2 that Game2Controller keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class Game2ControllerTest {

    private final RecordingPresenter presenter = new RecordingPresenter();

    private Game2Controller controller(int mode) {
        Game2Controller controller = new Game2Controller(RuntimeEnvironment.getApplication(), presenter,
                new Handler(Looper.getMainLooper()));
        controller.setMode(mode);
        // Fresh random sources are put in by hand, as no game is started.
        ReflectionHelpers.setField(controller, "secureRandom", new SecureRandom());
        ReflectionHelpers.setField(controller, "secureRandomColor", new SecureRandom());
        return controller;
    }

    /** The controller in its replay phase of level 1, after showing the sequence. */
    private Game2Controller replaying(int mode, Integer... sequence) {
        Game2Controller controller = controller(mode);
        ReflectionHelpers.setField(controller, "alLights", new ArrayList<>(Arrays.asList(sequence)));
        ReflectionHelpers.setField(controller, "turnsAmount", sequence.length);
        ReflectionHelpers.setField(controller, "level", 1);
        ReflectionHelpers.setField(controller, "phase", 1);
        return controller;
    }

    private void press(Game2Controller controller, int... buttons) {
        for (int button : buttons) {
            controller.onGameBtnPressed(button, 0);
        }
        idle();
    }

    @Test
    public void theSequenceNeverRepeatsAButtonAtOnceNorHoldsTheExcludedPatterns() {
        // No button twice in a row, and no two buttons alternating over four lights, such as 0101
        // or 2323.
        String[] excluded = {"00", "11", "22", "33", "0101", "1010", "1313", "3131", "3232", "2323",
                "2020", "0202", "0303", "3030", "1212", "2121"};
        for (int run = 0; run < 100; run++) {
            Game2Controller controller = controller(0);
            List<Integer> lights = field(controller, "alLights");
            StringBuilder sequence = new StringBuilder();
            for (int i = 0; i < 9; i++) {
                // 100 runs of nine lights; each light is appended to alLights before the next one
                // is drawn.
                int light = ReflectionHelpers.callInstanceMethod(controller, "calculateFlashIndex",
                        ReflectionHelpers.ClassParameter.from(int.class, 3));
                lights.add(light);
                sequence.append(light);
            }
            for (String pattern : excluded) {
                assertFalse(sequence + " holds " + pattern, sequence.toString().contains(pattern));
            }
        }
    }

    @Test
    public void theReplayFollowsTheSequenceInTheOrderOfTheMode() {
        // Modes 0 and 1 replay the sequence 0, 1, 2 as shown; modes 3 and 4 replay it backwards,
        // 2, 1, 0, each press scoring one right.
        for (int mode : new int[] {0, 1}) {
            Game2Controller inOrder = replaying(mode, 0, 1, 2);
            press(inOrder, 0, 1, 2);
            assertEquals(3, (int) field(inOrder, "right"));
        }
        for (int mode : new int[] {3, 4}) {
            Game2Controller reversed = replaying(mode, 0, 1, 2);
            press(reversed, 2, 1, 0);
            assertEquals(3, (int) field(reversed, "right"));
        }
        assertFalse(presenter.has("lose"));

        // In mode 3, pressing the first light first is wrong: a loss is reported, over comes last,
        // and the test's own clock is shut down.
        Game2Controller notReversed = replaying(3, 0, 1, 2);
        ScheduledThreadPoolExecutor clock = new ScheduledThreadPoolExecutor(1);
        ReflectionHelpers.setField(notReversed, "delayedTaskExecutor", clock);
        press(notReversed, 0);
        assertTrue(presenter.has("lose"));
        assertEquals("over", presenter.calls.get(presenter.calls.size() - 1));
        assertTrue("the clock ends with the game", clock.isShutdown());
    }

    @Test
    public void aGameStartedRightAfterAStopPlays() {
        Game2Controller controller = controller(0);
        controller.startGame();
        // Up to 5 s of real time for the first light, then again after a stop and a new start.
        TestApp.waitUntil("the first light", 5000, this::hasFlash);
        controller.stopGame();
        idle();
        presenter.calls.clear();
        controller.startGame();
        TestApp.waitUntil("the first light of the new game", 5000, this::hasFlash);
        controller.stopGame();
    }

    private boolean hasFlash() {
        // Any recorded flash, whatever its light.
        return presenter.calls.stream().anyMatch(call -> call.startsWith("flash"));
    }

    @Test
    public void inMode2ThePressedButtonCountsByItsColour() {
        // Mode 2, sequence 3, 0, 2: after the colours are drawn, the map gives for each pressed
        // button the light it stands for, and the test presses the key whose value is the next
        // light; all three score.
        Game2Controller controller = replaying(2, 3, 0, 2);
        ReflectionHelpers.callInstanceMethod(controller, "generateBtnsColors");
        Map<Integer, Integer> colourMap = field(controller, "colorBtnToPrimaryBtnIndecesMap");
        for (int expected : new int[] {3, 0, 2}) {
            for (Map.Entry<Integer, Integer> entry : colourMap.entrySet()) {
                if (entry.getValue() == expected) {
                    press(controller, entry.getKey());
                }
            }
        }
        assertEquals(3, (int) field(controller, "right"));
        assertFalse(presenter.has("lose"));
    }

    @Test
    public void pressesWhileTheSequenceIsShownAreIgnored() {
        Game2Controller controller = replaying(0, 0, 1, 2);
        // Back in phase 0, the presses 3 and 0 move neither right nor turn and never reach the
        // presenter.
        ReflectionHelpers.setField(controller, "phase", 0);
        press(controller, 3, 0);
        assertEquals(0, (int) field(controller, "right"));
        assertEquals(0, (int) field(controller, "turn"));
        assertTrue(presenter.calls.isEmpty());
    }
}
