package com.weldanor.lightspots.interfaces;

/**
 * Provides game logic (opposite to the view layer, that is able to display all needed elements:
 * lights, animation of game to player, info screen)
 */

public interface IGame1Controller {

    void setMode(int mode);
    void setComplexity(int complexity);
    IGame1SoundController getSoundController();

    void startGame();
    void stopGame();
    /**
     * Called for each game button press with the button's flag and the click time.
     */
    void onGameBtnPressed(int flag, long clickTime);

    void onDestroy();

}
