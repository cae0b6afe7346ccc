/*
 * View operations the game logic calls: coloured light flashes, info updates, turn and game-end
 * events, button colours and pressed state, and timed text messages.
 */
package com.weldanor.lightspots.interfaces;

public interface IGame2Presenter {

    public final static int LIGHTS_AMOUNT = 9;

    void resetLights();
    void flashLightColored(int index, int colorFlag);

    void updateInfo(int level, int points, int lifes, int turn);
    void onLevelComplete();
    void onNewTurnStart();
    void onPrevTurnEnd();

    void onGameLose();
    void onGameWin();
    void onGameOver();

    void setBtnsTurnColors(int[] colorIndexes);

    void setBtnsPressedState(boolean visible, boolean enabled);

    /**
     * Shows the string stringId in the colour colorId at textSizeDp, for durationMs.
     */
    void showGameMsg(int stringId, int durationMs, int colorId, float textSizeDp);
}
