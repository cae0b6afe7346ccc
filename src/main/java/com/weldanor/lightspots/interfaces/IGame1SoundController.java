/*
 * Sound operations for game logic: a looping background, one-shot effects per game event, teardown
 * and a volume setting.
 */
package com.weldanor.lightspots.interfaces;

public interface IGame1SoundController {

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
