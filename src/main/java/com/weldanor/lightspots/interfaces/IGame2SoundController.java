/*
 * Sound operations the game logic calls; Game2SoundController implements them with a SoundPool and
 * treats updateVolume's argument as an on/off flag.
 */
package com.weldanor.lightspots.interfaces;

public interface IGame2SoundController {

    void playBackground();

    void stopBackground();

    void stopAll();

    void playLightFlash();

    void playBtnPressed();

    void playFailure();

    void playLevelCompleted();

    void playGameFinished();

    void onDestroy();

    void release();

    void updateVolume(int volumeFlag);
}
