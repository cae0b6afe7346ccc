/*
 * Implements both game presenter interfaces and records some callbacks as strings in calls. A
 * flash records "flash" plus its light or index ("flash many" for several), updateInfo records
 * "level" plus the level, and the end callbacks record lose, win and over; the others do nothing.
 * The list is copy-on-write, so controller threads can add while a test reads it, and has reports
 * whether a call was recorded at least once.
 */
package com.weldanor.lightspots;

import com.weldanor.lightspots.interfaces.IGame1Presenter;
import com.weldanor.lightspots.interfaces.IGame2Presenter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the activity in the controller tests and records what the controller reports.
 */
class RecordingPresenter implements IGame1Presenter, IGame2Presenter {

    final List<String> calls = new CopyOnWriteArrayList<>();

    boolean has(String call) {
        return calls.contains(call);
    }

    @Override public void resetLights() { }
    @Override public void flashLight(int lightFlag) { calls.add("flash " + lightFlag); }
    @Override public void flashLights(int[] lightFlags) { calls.add("flash many"); }
    /**
     * Only the light is recorded and the colour is left out, so the entry is the same as
     * flashLight's.
     */
    @Override public void flashColorLight(int lightFlag, int colorFlag) { calls.add("flash " + lightFlag); }
    @Override public void flashLightColored(int index, int colorFlag) { calls.add("flash " + index); }
    @Override public void updateInfo(int level, int points, int lifes, int turn) { calls.add("level " + level); }
    @Override public void onLevelComplete() { }
    @Override public void onNewTurnStart() { }
    @Override public void onPrevTurnEnd() { }
    @Override public void onGameLose() { calls.add("lose"); }
    @Override public void onGameWin() { calls.add("win"); }
    @Override public void onGameOver() { calls.add("over"); }
    @Override public void setBtnsTurnColors(int[] colorIndexes) { }
    @Override public void setBtnsPressedState(boolean visible, boolean enabled) { }
    @Override public void showGameMsg(int stringId, int durationMs, int colorId, float textSizeDp) { }
}
