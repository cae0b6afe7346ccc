/*
 * Builds a MaskingImageView with a 420 by 420 layout and initialises it with a presenter that
 * records each button index it forwards. The mask is drawn once onto a bitmap canvas before any
 * touch. Each test then touches through TestApp and compares the recorded list. The cases are
 * touches outside the buttons, a disabled pad, the dropped second press within 100 ms, and game
 * 2's dropped repeat of the same button within 500 ms; the sleeps are real time.
 */
package com.weldanor.lightspots;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.weldanor.lightspots.interfaces.IGameButtonsPresenter;
import com.weldanor.lightspots.ui.MaskingImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Which touches on the mask reach the game as button presses.
 */
@RunWith(RobolectricTestRunner.class)
public class MaskingImageViewTest {

    /**
     * Filled by onGameButtonTouch in the order presses reach the presenter; the press duration is
     * not kept.
     */
    private final List<Integer> pressed = new ArrayList<>();
    private MaskingImageView mask;

    @Before
    public void drawTheMask() {
        mask = new MaskingImageView(RuntimeEnvironment.getApplication());
        mask.layout(0, 0, 420, 420);
        mask.init(420, 420, 1f, new IGameButtonsPresenter() {
            @Override
            public void onGameButtonTouch(int buttonIndex, long duration) {
                pressed.add(buttonIndex);
            }
        });
        mask.draw(new Canvas(Bitmap.createBitmap(420, 420, Bitmap.Config.ARGB_8888)));
        // Game 1 is selected at the start of each test; the game 2 test switches later.
        mask.setGameSelected(1);
    }

    private void press(int button) {
        // Buttons are enabled before every press, so only the timing rules decide whether a press
        // is forwarded.
        mask.setBtnsEnabled(true);
        TestApp.pressMaskButton(mask, button);
    }

    @Test
    public void aTouchOutsideTheButtonsIsNotForwarded() {
        mask.setBtnsEnabled(true);
        // Neither the centre (210, 210) nor the corner (5, 5) lies on any of the four buttons.
        TestApp.touch(mask, 210, 210);
        TestApp.touch(mask, 5, 5);
        assertEquals(0, pressed.size());
    }

    @Test
    public void aSecondPressWithin100msIsDropped() {
        press(0);
        press(1);
        TestApp.sleep(150);
        press(1);
        // Press 1 came right after press 0 and is dropped; the press of 1 that follows 150 ms
        // later goes through.
        assertEquals(java.util.Arrays.asList(0, 1), pressed);
    }

    @Test
    public void inGame2TheSameButtonAgainWithin500msIsDropped() {
        press(2);
        TestApp.sleep(150);
        press(2);
        // In game 1, the same button 150 ms later is taken.
        assertEquals(2, pressed.size()); // game 1 takes it

        mask.setGameSelected(2);
        TestApp.sleep(150);
        press(3);
        TestApp.sleep(150);
        press(3);
        TestApp.sleep(400);
        press(3);
        // In game 2, the second 3 (150 ms after the first) is dropped. The third comes 550 ms
        // after the first taken press and 400 ms after the dropped one, and it is taken, so the
        // 500 ms runs from the taken press.
        assertEquals(java.util.Arrays.asList(2, 2, 3, 3), pressed);
    }

    @Test
    public void aDisabledPadForwardsNothing() {
        mask.setBtnsEnabled(false);
        TestApp.pressMaskButton(mask, 0);
        assertEquals(0, pressed.size());
    }
}
