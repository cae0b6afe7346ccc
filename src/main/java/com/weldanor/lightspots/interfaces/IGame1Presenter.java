/*
 * View operations driven by game logic: flashing lights, showing level, points, lives and turn,
 * and signalling turn, level and game-end events.
 */
package com.weldanor.lightspots.interfaces;

public interface IGame1Presenter {

    int LIGHTS_AMOUNT = 9;

    void resetLights();
    void flashLight(int lightFlag);
    void flashLights(int[] lightFlags);
    void flashColorLight(int lightFlag, int colorFlag);

    void updateInfo(int level, int points, int lifes, int turn);
    void onLevelComplete();
    void onNewTurnStart();
    void onPrevTurnEnd();

    void onGameLose();
    void onGameWin();
    void onGameOver();


}
