package com.weldanor.lightspots.interfaces;

/**
 * Provides game logic (opposite to the view layer, that is able to display all needed elements:
 * lights, animation of game to player, info screen)
 */

public interface IGame2Controller {

    void setMode(int mode);
    void setComplexity(int complexity);
    IGame2SoundController getSoundController();
    /**
     * Same signature as IGame1Controller.onGameBtnPressed.
     */
    void onGameBtnPressed(int flag, long clickTime);

    void startGame();
    void stopGame();


    void onDestroy();

}
