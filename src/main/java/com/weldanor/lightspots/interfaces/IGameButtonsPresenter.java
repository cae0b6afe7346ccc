/*
 * Reports a touch on one of the four game buttons together with its duration.
 */
package com.weldanor.lightspots.interfaces;

public interface IGameButtonsPresenter {

    public static final int BUTTONS_AMOUNT = 4;

    public void onGameButtonTouch(int buttonIndex, long duration);
}
