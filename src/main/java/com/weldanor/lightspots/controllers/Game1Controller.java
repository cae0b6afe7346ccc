/*
 * Runs a timed game over nine lights: each turn lights a spot, and the player must press the
 * matching one of four buttons, or in modes 3 and 4 press only on light 0, before time runs out.
 * startGame seeds three random sources, readies a worker HandlerThread and posts a reset and the
 * first doTurn there. Each doTurn scores the turn just ended, advances level and speed, picks and
 * shows the next light, and schedules one delayed tick that posts the next doTurn back to the
 * worker. A wrong press, a missed target or the last turn of the last level ends the game through
 * finishGame.
 */
package com.weldanor.lightspots.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.weldanor.lightspots.interfaces.IGame1Controller;
import com.weldanor.lightspots.interfaces.IGame1Presenter;
import com.weldanor.lightspots.interfaces.IGame1SoundController;
import com.weldanor.lightspots.utils.AppLog;

import java.security.SecureRandom;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Game1Controller implements IGame1Controller {
    private final String TAG = "Game1Controller";

    /**
     * Lights are indexed 0 to 8, and the pickers receive LIGHTS_AMOUNT - 1 as their highest index.
     */
    private final int LIGHTS_AMOUNT = 9;
    /**
     * Turns in level 1; each later level adds this times the compounded scaler, truncated, e.g. 11
     * at level 2 and 12 at level 3.
     */
    private final int LEVEL_1_TURNS_AMOUNT = 10;
    private final int MODE_0_LEVEL_1_TURN_DURATION_MS = 750;
    private final int MODE_1_LEVEL_1_TURN_DURATION_MS = 1000;
    private final int MODE_2_LEVEL_1_TURN_DURATION_MS = 1000;
    private final int MODE_3_LEVEL_1_TURN_DURATION_MS = 700;
    private final int MODE_4_LEVEL_1_TURN_DURATION_MS = 1000;
    /**
     * levelScaler is multiplied by this from level 2 on, which raises the turn count and shortens
     * the turn, e.g. 750 ms becomes (int)(750 / 1.1) = 681 ms at level 2.
     */
    private final float LEVEL_SCALER = 1.1F;
    /**
     * Level count in use until setComplexity picks one of the three values below.
     */
    private final int LEVELS_AMOUNT = 5;
    private final int LEVELS_AMOUNT_OF_COMPLEXITY_0 = 4;
    private final int LEVELS_AMOUNT_OF_COMPLEXITY_1 = 5;
    private final int LEVELS_AMOUNT_OF_COMPLEXITY_2 = 6;

    private volatile int mode = 0;
    private volatile int level1TurnDurationMs = MODE_0_LEVEL_1_TURN_DURATION_MS;
    private volatile int complexity = 0; // 0 - lo, 1 - mid, 2 - hi
    private volatile int levelsAmount = LEVELS_AMOUNT;
    private volatile int level = 0;
    private volatile int missed = 0;
    private volatile int right = 0;
    private volatile int wrong = 0;
    /**
     * Counts every turn of the game and is not reset between levels.
     */
    private volatile int turn = 0;
    /**
     * Cumulative turn number at which the current level ends, so a level ends when turn reaches
     * it.
     */
    private volatile int turnsAmount = 0;
    private volatile int turnDurationMs = 0;
    private volatile float levelScaler = 1.0F;
    /**
     * Light shown in the current turn; in mode 4 it holds only the light part of the picker's
     * encoded result.
     */
    private volatile int flashIndex = -1;
    /**
     * Color 0 to 3 of the current light, set only in mode 4.
     */
    private volatile int colorIndex = -1;
    private volatile int pressedBtnIndex = -1;
    /**
     * True until the first press of a turn; doTurn uses it to tell a pressed turn from an
     * unanswered one and re-arms it each turn.
     */
    private volatile boolean notPressed = true;
    private volatile IGame1Presenter gamePresenter = null;
    private volatile Handler presenterHandler = null;
    private volatile IGame1SoundController soundController = null;
    private volatile Context context;
    /**
     * Draws the lights; secureRandomAux makes the extra roll toward light 0 in modes 3 and 4, and
     * secureRandomColor draws the mode 4 color.
     */
    private volatile SecureRandom secureRandom;
    private volatile SecureRandom secureRandomAux;
    private volatile SecureRandom secureRandomColor;
    private volatile HandlerThread workerThread;
    private volatile Handler workerHandler;
    /**
     * Clock for turn ticks, scheduled once at the end of each doTurn and replaced whenever it has
     * been shut down.
     */
    private volatile ScheduledThreadPoolExecutor delayedTaskExecutor;
    /**
     * Per-light 0/1 flags for mode 2, refilled in place each turn; the presenter is handed this
     * same array every time.
     */
    private volatile int[] spotStatesMultiLighted = {0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Snippets
     */
    private Runnable runnableGameLose = new Runnable() {
        @Override
        public void run() {
            // Posted, so onGameLose runs on the presenter handler's thread rather than on the
            // worker.
            gamePresenter.onGameLose();
        }
    };
    /**
     * Posted by finishGame after the outcome the caller posted, so it follows onGameLose or
     * onGameWin.
     */
    private Runnable runnableGameOver = new Runnable() {
        @Override
        public void run() {
            gamePresenter.onGameOver();
        }
    };
    private Runnable runnableUpdateInfo = new Runnable() {
        @Override
        public void run() {
            // The volatile counters are read when this runs on the presenter thread, not when it
            // is posted.
            gamePresenter.updateInfo(level, right, wrong, missed);
        }
    };
    /**
     * Runs doTurn on the worker thread; runnableDoTurnSafe posts it on each tick.
     */
    private Runnable runnableDoTurn = new Runnable() {
        @Override
        public void run() {
            AppLog.v(TAG, "worker submit");
            doTurn();
        }
    };
    /**
     * Runs on the executor's thread when a turn's time is up and moves the turn change onto the
     * worker. stopGame sets workerThread to null, so a tick that fires after it is dropped rather
     * than posted to a quit looper.
     */
    private Runnable runnableDoTurnSafe = new Runnable() {
        @Override
        public void run() {
            if ((workerHandler != null) && (workerThread != null) && workerThread.isAlive()) {
                workerHandler.post(runnableDoTurn);
            }
        }
    };
    private Runnable runnableNewTurnStart = new Runnable() {
        @Override
        public void run() {
            // Shows the turn doTurn just chose: mode 2 lights every flagged spot, mode 4 one light
            // in its color, and the other modes one light, followed by the flash sound and
            // onNewTurnStart.
            if (mode == 2) {
                gamePresenter.flashLights(spotStatesMultiLighted);
            } else if (mode == 4) {
                gamePresenter.flashColorLight(flashIndex, colorIndex);
            } else {
                gamePresenter.flashLight(flashIndex);
            }
            if (soundController != null) {
                soundController.playLightFlash();
            }
            gamePresenter.onNewTurnStart();
        }
    };
    private Runnable runnableGameWin = new Runnable() {
        @Override
        public void run() {
            // Shows the final level and counters before reporting the win; finishGame posts
            // runnableGameOver after this.
            gamePresenter.onLevelComplete();
            gamePresenter.updateInfo(level, right, wrong, missed);
            gamePresenter.onGameWin();
        }
    };
    /**
     * First job of a game: resets the counters, then runs the opening doTurn on the worker, which
     * starts level 1 and the clock.
     */
    private Runnable runnableInitDataDoTurn = new Runnable() {
        @Override
        public void run() {
            AppLog.v(TAG, "worker submit");
            initData();
            doTurn();
        }
    };

    /**
     * The sound controller is built from the application context, not the passed one; the null
     * check always passes here because the field starts null.
     */
    public Game1Controller(Context contxt, IGame1Presenter gamePresenter, Handler presenterHandler) {
        this.gamePresenter = gamePresenter;
        this.presenterHandler = presenterHandler;
        this.context = contxt;
        if (soundController == null) {
            soundController = new Game1SoundController(this.context.getApplicationContext());
        }
    }

    /**
     * Maps complexity 0, 1 and 2 to 4, 5 and 6 levels; any other value is stored but leaves
     * levelsAmount as it was. doTurn reads levelsAmount each time a level ends.
     */
    @Override
    public void setComplexity(int complexity) {
        AppLog.v(TAG, "set complexity to " + complexity);
        this.complexity = complexity;
        switch (this.complexity) {
            case 0:
                levelsAmount = LEVELS_AMOUNT_OF_COMPLEXITY_0;
                break;
            case 1:
                levelsAmount = LEVELS_AMOUNT_OF_COMPLEXITY_1;
                break;
            case 2:
                levelsAmount = LEVELS_AMOUNT_OF_COMPLEXITY_2;
                break;
        }
    }

    /**
     * Stores the mode and its level 1 turn duration. An unknown mode gets mode 0's 750 ms but
     * keeps its own number, and calculateFlashIndex then returns light 0 every turn.
     */
    @Override
    public void setMode(int mode) {
        AppLog.v(TAG, "setMode = " + mode);
        this.mode = mode;
        switch (mode) {
            case 0:
                level1TurnDurationMs = MODE_0_LEVEL_1_TURN_DURATION_MS;
                break;
            case 1:
                level1TurnDurationMs = MODE_1_LEVEL_1_TURN_DURATION_MS;
                break;
            case 2:
                level1TurnDurationMs = MODE_2_LEVEL_1_TURN_DURATION_MS;
                break;
            case 3:
                level1TurnDurationMs = MODE_3_LEVEL_1_TURN_DURATION_MS;
                break;
            case 4:
                level1TurnDurationMs = MODE_4_LEVEL_1_TURN_DURATION_MS;
                break;
            default:
                level1TurnDurationMs = MODE_0_LEVEL_1_TURN_DURATION_MS;
                break;
        }
    }

    /**
     * Seeds each generator from one of the last three digits of the millisecond clock, e.g. a time
     * ending in 427 gives 7 to secureRandom, 2 to secureRandomAux and 4 to secureRandomColor.
     */
    @Override
    public void startGame() {
        AppLog.v(TAG, "startGame");

        notPressed = true;
        String timestamp = String.valueOf(System.currentTimeMillis());
        secureRandom = new SecureRandom();
        timestamp = timestamp.substring(timestamp.length() - 3 /* take 3 least significant digits */);
        int seed = Integer.valueOf(timestamp.substring(2));
        secureRandom.setSeed(seed);
        secureRandomAux = new SecureRandom();
        seed = Integer.valueOf(timestamp.substring(1, 2));
        secureRandomAux.setSeed(seed);
        secureRandomColor = new SecureRandom();
        seed = Integer.valueOf(timestamp.substring(0, 1));
        secureRandomColor.setSeed(seed);

        if (soundController != null) {
            soundController.playBackground();
        }

        // A live, uninterrupted worker is reused and gets a Handler only if it has none; otherwise
        // a new HandlerThread is started at maximum priority. handleMessage only logs, since
        // posted Runnables run as callbacks and never reach it.
        if ((workerThread != null) && workerThread.isAlive() && !workerThread.isInterrupted()) {
            if (workerHandler == null) {
                workerHandler = new Handler(workerThread.getLooper()){
                    @Override
                    public void handleMessage(Message msg){
                        AppLog.v(TAG, "handleMessage "+msg.what+" in "+Thread.currentThread());
                    }
                };
            }
        } else {
            workerThread = new HandlerThread("WorkerThread");
            workerThread.setPriority(Thread.MAX_PRIORITY);
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper()){
                @Override
                public void handleMessage(Message msg){
                    AppLog.v(TAG, "handleMessage "+msg.what+" in "+Thread.currentThread());
                }
            };
        }
        // Runs the reset on the worker, in order with the doTurn calls posted there.
        workerHandler.post(runnableInitDataDoTurn);
    }

    /**
     * Stops the clock, then the sounds, then the worker looper, whose quit discards work posted
     * but not yet run; workerHandler itself is kept. finishGame and onDestroy both call it.
     */
    @Override
    public void stopGame() {
        AppLog.v(TAG, "stopGame");
        stopClockGenerator();
        if (soundController != null) {
            soundController.stopAll();
        }
        if ((workerHandler != null) && (workerHandler.getLooper() != null)) {
            AppLog.v(TAG, "quit looper");
            // Quitting ends the worker thread, which may still be alive for a moment. Dropping it
            // makes the next startGame create a new one, whose looper takes the post.
            workerHandler.getLooper().quit();
            workerThread = null;
        }
    }

    /**
     * Stops the game, releases the sound controller and drops the handlers, thread and clock;
     * getSoundController returns null afterwards.
     */
    @Override
    public void onDestroy() {
        stopGame();
        if (soundController != null) {
            soundController.onDestroy();
        }
        presenterHandler = null;
        workerThread = null;
        workerHandler = null;
        delayedTaskExecutor = null;
        soundController = null;
    }

    @Override
    public IGame1SoundController getSoundController() {
        return soundController;
    }

    /**
     * Scores only the first press of a turn. In modes 0 to 2, buttons 0 to 3 match lights 8, 2, 4
     * and 6; in mode 3 any button is right only on light 0; in mode 4 the light must be 0 and the
     * button must match the color: button 0 to color 3, 1 to 2, 2 to 0, 3 to 1. A right press is
     * counted at once; a wrong one ends the game.
     */
    @Override
    public synchronized void onGameBtnPressed(int index, long when) {
        AppLog.v(TAG, "onGameBtnPressed, index=" + index + ", when=" + when);
        // Read and cleared together under the lock, so a second press in the same turn sees false
        // and is not scored.
        boolean firstPress = notPressed;
        notPressed = false;
        boolean wrongBtn = false;
        // A negative flashIndex means no turn is shown (none yet, or the game is over), so the
        // press is not scored. Only the first press of a turn is scored.
        if ((flashIndex >= 0) && firstPress) {
            AppLog.v(TAG, "flashIndex=" + flashIndex);
            if (soundController != null) {
                soundController.playBtnPressed();
            }
            AppLog.v(TAG, "sound on");
            int rightPrev = right;
            if ((mode == 3) || (mode == 4)) {
                if (mode == 3) {
                    if (flashIndex == 0) {
                        right++;
                    } else {
                        wrong++;
                        wrongBtn = true;
                    }
                } else {
                    if (flashIndex == 0) {
                        AppLog.v(TAG, "colorIndex=" + colorIndex);
                        if (((index == 0) && (colorIndex == 3))
                                || ((index == 1) && (colorIndex == 2))
                                || ((index == 2) && (colorIndex == 0))
                                || ((index == 3) && (colorIndex == 1))) {
                            right++;
                        } else {
                            wrong++;
                            wrongBtn = true;
                        }
                    } else {
                        wrong++;
                        wrongBtn = true;
                    }
                }
            } else {
                // An index outside 0 to 3 matches no case, so the turn counts as pressed with no
                // counter changed, and doTurn then counts no miss for it.
                switch (index) {
                    case 0:
                        if (flashIndex == 8) {
                            right++;
                        } else {
                            wrong++;
                            wrongBtn = true;
                        }
                        break;
                    case 1:
                        if (flashIndex == 2) {
                            right++;
                        } else {
                            wrong++;
                            wrongBtn = true;
                        }
                        break;
                    case 2:
                        if (flashIndex == 4) {
                            right++;
                        } else {
                            wrong++;
                            wrongBtn = true;
                        }
                        break;
                    case 3:
                        if (flashIndex == 6) {
                            right++;
                        } else {
                            wrong++;
                            wrongBtn = true;
                        }
                        break;
                }
            }
            if (wrongBtn) {
                if (soundController != null) {
                    soundController.playFailure();
                }
                // runnableGameLose is posted before finishGame posts runnableGameOver. On the
                // same handler, onGameLose therefore arrives before onGameOver.
                presenterHandler.post(runnableGameLose);
                finishGame();
            }
        }
    }

    /**
     * Leaves turn and turnsAmount both 0, so the opening doTurn starts level 1; flashIndex -1 lets
     * the first pick be any light. mode, complexity and levelScaler are kept, and doTurn resets
     * levelScaler at level 1.
     */
    private void initData() {
        level = 0;
        missed = 0;
        right = 0;
        wrong = 0;
        turn = 0;
        turnsAmount = 0;
        flashIndex = -1;
        pressedBtnIndex = -1;
    }

    /**
     * Runs on the worker on each tick, under the same lock as onGameBtnPressed. A turn left
     * unpressed counts as right unless its light was a target, which ends the game as missed; a
     * pressed turn was already scored on the press.
     */
    private synchronized void doTurn() {
        AppLog.v(TAG, "doTurn");

        //show_info
        gamePresenter.onPrevTurnEnd();

        boolean showUpdate = false;
        // check results of prev step
        if (turn != 0) {
            if (notPressed) {
                if ((mode == 3) || (mode == 4)) {
                    if (flashIndex == 0) {
                        missed++;
                        if (soundController != null) {
                            soundController.playFailure();
                        }
                        presenterHandler.post(runnableGameLose);
                        finishGame();
                        return;
                    } else {
                        right++;
                    }
                } else {
                    if ((flashIndex == 2)
                            || (flashIndex == 4)
                            || (flashIndex == 6)
                            || (flashIndex == 8)) {
                        missed++;
                        if (soundController != null) {
                            soundController.playFailure();
                        }
                        presenterHandler.post(runnableGameLose);
                        finishGame();
                        return;
                    } else {
                        right++;
                    }
                }
            } else {
                notPressed = true;
            }
            showUpdate = true;
        } else {
            notPressed = true;
        }
        // check if level complete
        if (turn == turnsAmount) {
            AppLog.v(TAG, "level=" + level);
            if (level == levelsAmount) {
                if (soundController != null) {
                    soundController.playGameFinished();
                }
                presenterHandler.post(runnableGameWin);
                finishGame();
                return;
            }
            level++;
            //level_complete
            if (level > 1) {
                if (soundController != null) {
                    soundController.playLevelCompleted();
                }
                // Compounds to 1.1 at level 2, 1.21 at level 3 and about 1.33 at level 4.
                levelScaler *= LEVEL_SCALER;
            } else {
                levelScaler = 1.0F;
            }
            // calculate turns amount
            if (level < 6) {
                turnsAmount += (int) (LEVEL_1_TURNS_AMOUNT * levelScaler);
            } else {
                // Level 6 is reached only when levelsAmount is 6, as complexity 2 sets; levels 1
                // to 5 take 60 turns, so level 6 runs turns 61 to 100.
                turnsAmount = 100;
            }
            AppLog.v(TAG, "level = " + level + ", turnsAmount = " + turnsAmount);
            // calculate turn duration in ms
            turnDurationMs = (int) (level1TurnDurationMs / levelScaler);
            AppLog.v(TAG, "turnDurationMs = " + turnDurationMs);
        }
        // new step here
        turn++;
        // calculating flash index for next turn
        if (mode == 4) {
            // Mode 4's picker returns light * 10 + color, e.g. 52 is light 5 in color 2; the color
            // is below 10, so the split is exact.
            flashIndex = calculateFlashIndex2(LIGHTS_AMOUNT - 1);
            colorIndex = flashIndex % 10;
            flashIndex /= 10;
            AppLog.v(TAG, "flashIndex=" + flashIndex + ", colorIndex=" + colorIndex);
        } else {
            flashIndex = calculateFlashIndex(LIGHTS_AMOUNT - 1);
        }
        AppLog.v(TAG, "calculated");
        // show new turn start
        if (presenterHandler != null) {
            // runnableNewTurnStart reads flashIndex, colorIndex and the flag array when it runs on
            // the presenter thread.
            presenterHandler.post(runnableNewTurnStart);
        }
        // start new generator
        if (delayedTaskExecutor != null) {
            // A pending tick is cancelled by shutting the executor down, and a shut-down executor,
            // including one stopped by stopGame, is replaced by a new single-thread one, so only
            // the tick scheduled below stays pending.
            if (delayedTaskExecutor.getQueue().size() > 0) {
                delayedTaskExecutor.shutdownNow();
            }
            if (delayedTaskExecutor.isTerminated() || delayedTaskExecutor.isTerminating()) {
                delayedTaskExecutor = new ScheduledThreadPoolExecutor(1);
            }
        } else {
            delayedTaskExecutor = new ScheduledThreadPoolExecutor(1);
        }
        delayedTaskExecutor.schedule(runnableDoTurnSafe, turnDurationMs, TimeUnit.MILLISECONDS);
        // Counters are shown only after a turn was scored, not on the opening call.
        if (showUpdate && (presenterHandler != null)) {
            presenterHandler.post(runnableUpdateInfo);
        }
    }

    /**
     * Maps buttons 0 to 3 to lights 4, 6, 2 and 8; any other index gives 4.
     */
    private int getLightIndexFromBtnIndex(int btnIndex) {
        int lightIndex = 4;
        switch (btnIndex) {
            case 0:
                lightIndex = 4;
                break;
            case 1:
                lightIndex = 6;
                break;
            case 2:
                lightIndex = 2;
                break;
            case 3:
                lightIndex = 8;
                break;
        }
        return lightIndex;
    }

    /**
     * Picks the next light from flashIndex, the light just shown. Mode 0 steps 0 to 8 and wraps,
     * mode 1 draws any light but the last, mode 2 fills spotStatesMultiLighted, and mode 3 draws a
     * new light, then turns it into 0 on an aux roll of 1 or 6, a 2 in 9 chance, when neither it
     * nor the last light is 0. Mode 4 adds a color digit; any other mode returns 0.
     */
    private int calculateFlashIndex(final int MAX_INDEX) {
        int result = 0;
        if (mode == 0) {
            // Writes the field too; after light 8 it briefly holds 9, and doTurn then stores the
            // wrapped result 0.
            flashIndex = flashIndex + 1;
            result = flashIndex;
            if (result > MAX_INDEX) result = 0;
        } else if (mode == 1) {
            int flashIndexPrev = flashIndex;
            result = getRandom(MAX_INDEX + 1);
            // Redraws until the light differs from the last one; each draw succeeds with chance 8
            // in 9.
            while (result == flashIndexPrev) {
                result = getRandom(MAX_INDEX + 1);
            }
        } else if (mode == 2) {
            // Draws four lights, none equal to the last; after a button light (2, 4, 6 or 8) is
            // chosen, later button draws are retried, so at most one is lit. Draws may repeat, so
            // fewer than four spots can be lit. The result is the lit button light if any, else
            // the first draw, and scoring and the miss check use it.
            int flashIndexPrev = flashIndex;
            boolean haveBtnSpot = false;
            for (int i = 0; i < LIGHTS_AMOUNT; i++) {
                spotStatesMultiLighted[i] = 0;
            }
            for (int i = 0; i < 4; i++) {
                int index = getRandom(MAX_INDEX + 1);
                while (index == flashIndexPrev) {
                    index = getRandom(MAX_INDEX + 1);
                }
                if (i > 0)
                    while (((index==2) || (index==4) || (index==6) || (index==8)) && haveBtnSpot) {
                        index = getRandom(MAX_INDEX + 1);
                        while (index == flashIndexPrev) {
                            index = getRandom(MAX_INDEX + 1);
                        }
                    }
                spotStatesMultiLighted[index] = 1;
                if (i > 0) {
                    if ((index==2) || (index==4) || (index==6) || (index==8)) {
                        haveBtnSpot = true;
                        result = index;
                    }
                } else {
                    if ((index==2) || (index==4) || (index==6) || (index==8))
                        haveBtnSpot = true;
                    result = index;
                }
            }
        } else if (mode == 3) {
            AppLog.v(TAG, "mode = 3, flashIndex = " + flashIndex);
            int flashIndexPrev = flashIndex;
            result = getRandom(MAX_INDEX + 1);
            while (result == flashIndexPrev) {
                result = getRandom(MAX_INDEX + 1);
            }
            // Since the draw differs from the last light, 0 never follows 0; after any other
            // light, 0 comes either from the draw or from the aux roll.
            if ((result != 0) && (flashIndexPrev != 0)) {
                int resultAux = getRandomAux(MAX_INDEX + 1);
                if ((resultAux == 1) || (resultAux == 6)) {
                    result = 0;
                }
            }
        } else if (mode == 4) {
            int flashIndexPrev = flashIndex;
            result = getRandom(MAX_INDEX + 1);
            while (result == flashIndexPrev) {
                result = getRandom(MAX_INDEX + 1);
            }
            if ((result != 0) && (flashIndexPrev != 0)) {
                int resultAux = getRandomAux(MAX_INDEX + 1);
                if ((resultAux == 1) || (resultAux == 6)) {
                    result = 0;
                }
            }
            // Same as mode 3, then the color 0 to 3 becomes the last decimal digit.
            int resultColor = getRandomColor();
            result = result * 10 + resultColor;
        }
        AppLog.v(TAG, "calculateFlashIndex, result="+result);
        return result;
    }

    /**
     * Same as calculateFlashIndex except in modes 3 and 4, where the first draw spans 0 to 12 and
     * maps 9 to 12 to light 0, giving 0 a 5 in 13 chance before the aux roll. doTurn calls it only
     * in mode 4.
     */
    private int calculateFlashIndex2(final int MAX_INDEX) {
        int result = 0;
        if (mode == 0) {
            flashIndex = flashIndex + 1;
            result = flashIndex;
            if (result > MAX_INDEX) result = 0;
        } else if (mode == 1) {
            int flashIndexPrev = flashIndex;
            result = getRandom(MAX_INDEX + 1);
            while (result == flashIndexPrev) {
                result = getRandom(MAX_INDEX + 1);
            }
        } else if (mode == 2) {
            int flashIndexPrev = flashIndex;
            boolean haveBtnSpot = false;
            for (int i = 0; i < LIGHTS_AMOUNT; i++) {
                spotStatesMultiLighted[i] = 0;
            }
            for (int i = 0; i < 4; i++) {
                int index = getRandom(MAX_INDEX + 1);
                while (index == flashIndexPrev) {
                    index = getRandom(MAX_INDEX + 1);
                }
                if (i > 0)
                    while (((index==2) || (index==4) || (index==6) || (index==8)) && haveBtnSpot) {
                        index = getRandom(MAX_INDEX + 1);
                        while (index == flashIndexPrev) {
                            index = getRandom(MAX_INDEX + 1);
                        }
                    }
                spotStatesMultiLighted[index] = 1;
                if (i > 0) {
                    if ((index==2) || (index==4) || (index==6) || (index==8)) {
                        haveBtnSpot = true;
                        result = index;
                    }
                } else {
                    if ((index==2) || (index==4) || (index==6) || (index==8))
                        haveBtnSpot = true;
                    result = index;
                }
            }
        } else if (mode == 3) {
            int flashIndexPrev = flashIndex;
            result = getRandom(MAX_INDEX + 1 + 4);
            if (result > MAX_INDEX) {
                result = 0;
            }
            // A draw equal to the last light is redrawn from 0 to 8 only, e.g. after light 0 a
            // draw of 10 maps to 0 and is redrawn without the extra weight.
            while (result == flashIndexPrev) {
                result = getRandom(MAX_INDEX + 1);
            }
            if ((result != 0) && (flashIndexPrev != 0)) {
                int resultAux = getRandomAux(MAX_INDEX + 1);
                if ((resultAux == 1) || (resultAux == 6)) {
                    result = 0;
                }
            }
        } else if (mode == 4) {
            int flashIndexPrev = flashIndex;
            result = getRandom(MAX_INDEX + 1 + 4);
            if (result > MAX_INDEX) {
                result = 0;
            }
            while (result == flashIndexPrev) {
                result = getRandom(MAX_INDEX + 1);
            }
            if ((result != 0) && (flashIndexPrev != 0)) {
                int resultAux = getRandomAux(MAX_INDEX + 1);
                if ((resultAux == 1) || (resultAux == 6)) {
                    result = 0;
                }
            }
            int resultColor = getRandomColor();
            // e.g. light 0 in color 3 gives 3, which doTurn splits into light 0 and color 3.
            result = result * 10 + resultColor;
        }
        AppLog.v(TAG, "calculateFlashIndex, result="+result);
        return result;
    }

    /**
     * Returns 0 to range - 1; secureRandom exists only after startGame, so every picker needs
     * startGame first.
     */
    private int getRandom(int range) {
        return secureRandom.nextInt(range);
    }

    private int getRandomAux(int range) {
        return secureRandomAux.nextInt(range);
    }

    /**
     * Returns a color from 0 to 3, matching the four button rules in onGameBtnPressed.
     */
    private int getRandomColor() {
        return secureRandomColor.nextInt(4);
    }

    /**
     * Sets flashIndex to -1 first so later presses are not scored, posts onGameOver after the
     * outcome the caller posted, then stops the clock, sounds and worker.
     */
    private void finishGame() {
        AppLog.v(TAG, "finishGame");
        flashIndex = -1;
        presenterHandler.post(runnableGameOver);
        stopGame();
    }

    /**
     * shutdownNow cancels a pending tick; the executor stays referenced, and the next doTurn
     * replaces it because it is shut down.
     */
    private void stopClockGenerator() {
        AppLog.v(TAG, "stopClockGenerator");
        // An idle clock is shut down too, so its thread ends with the game.
        if (delayedTaskExecutor != null) {
            delayedTaskExecutor.shutdownNow();
        }
    }
}
