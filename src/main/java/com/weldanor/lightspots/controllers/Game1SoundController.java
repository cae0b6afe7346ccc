/*
 * Plays the game's sound effects through one SoundPool that holds up to six streams at once. The
 * constructor builds the pool and registers a load listener. It then starts asynchronous loads of
 * five clips. Each play method does nothing until the listener has marked its clip as loaded.
 * Loudness follows the device's music stream level, while updateVolume only sets a gate that
 * silences every play call when it is not positive. onDestroy releases the pool and clears the
 * context and audio manager, so no play call may follow it.
 */
package com.weldanor.lightspots.controllers;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.weldanor.lightspots.R;
import com.weldanor.lightspots.interfaces.IGame1SoundController;
import com.weldanor.lightspots.utils.AppLog;

public class Game1SoundController implements IGame1SoundController {
    private final String TAG = "Game1SoundController";
    /**
     * Caps how many streams the pool plays at the same time; when the cap is reached, the pool
     * stops a lower-priority stream to start a new one.
     */
    private final int STREAMS_MAX = 6;

    //client
    private Context context;

    //sounds
    private volatile int bkgrSoundID = -1;
    /**
     * The loaded flags are written from the pool's load callback and read by the play methods,
     * which is why they and the IDs are volatile.
     */
    private volatile boolean bkgrSoundLoaded = false;
    /**
     * Holds the stream handle from the last playBackground call so stopBackground can stop that
     * exact stream.
     */
    private volatile int bkgrStreamID = 0;
    private volatile int lightFlashSoundID = -1;
    private volatile boolean lightFlashSoundLoaded = false;
    private volatile int btnPressedSoundID = -1;
    private volatile boolean btnPressedSoundLoaded = false;
    private volatile int failureSoundID = -1;
    private volatile boolean failureSoundLoaded = false;
    private volatile int levelSoundID = -1;
    private volatile boolean levelSoundLoaded = false;
    private volatile int gameFinishedSoundID = -1;
    private volatile boolean gameFinishedSoundLoaded = false;

    private SoundPool soundPool;

    //volume
    private volatile int currVolume = 1;
    /**
     * Read on every play call to turn the device's music stream level into a playback volume.
     */
    private AudioManager audioManager;

    public Game1SoundController(Context contxt) {
        context = contxt;
        initControl();
    }

    private void initControl() {
        soundPool = createSoundPool();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Matches each finished sample against the stored IDs. An ID stays -1 until its load call
        // returns, so a clip is only recognised once its field has been assigned.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (sampleId == bkgrSoundID) {
                    AppLog.v(TAG, "background sound loaded");
                    bkgrSoundLoaded = true;
                }else if (sampleId == lightFlashSoundID) {
                    AppLog.v(TAG, "light flash sound loaded");
                    lightFlashSoundLoaded = true;
                }else if (sampleId == btnPressedSoundID) {
                    AppLog.v(TAG, "btn pressed sound loaded");
                    btnPressedSoundLoaded = true;
                }else if (sampleId == failureSoundID) {
                    AppLog.v(TAG, "failure sound loaded");
                    failureSoundLoaded = true;
                }else if (sampleId == levelSoundID) {
                    AppLog.v(TAG, "level sound loaded");
                    levelSoundLoaded = true;
                }else if (sampleId == gameFinishedSoundID) {
                    AppLog.v(TAG, "game finished sound loaded");
                    gameFinishedSoundLoaded = true;
                }
            }
        });

        // load returns a sample ID at once while decoding continues in the background; the
        // listener above reports when each clip is ready.
        lightFlashSoundID = soundPool.load(context, R.raw.move4, 1);
        btnPressedSoundID = soundPool.load(context, R.raw.pressed6, 1);
        failureSoundID = soundPool.load(context, R.raw.failure1, 1);
        levelSoundID = soundPool.load(context, R.raw.level1, 1);
        gameFinishedSoundID = soundPool.load(context, R.raw.finished4, 1);
    }

    @SuppressWarnings("deprecation")
    private SoundPool createSoundPool() {
        // Uses the builder with game usage attributes on Lollipop and later, and the legacy
        // constructor on the music stream before that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? createNewSoundPool() : createOldSoundPool();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SoundPool createNewSoundPool() {
        AudioAttributes attributes =
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
        return new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(STREAMS_MAX)
                .build();
    }

    @SuppressWarnings("deprecation")
    private SoundPool createOldSoundPool() {
        // The last argument is the sample-rate converter quality, where 0 is the default.
        return new SoundPool(STREAMS_MAX, AudioManager.STREAM_MUSIC, 0);
    }

    @Override
    public void playBackground() {
        float volum = getVolume();
        // currVolume only gates playback, and its size does not scale loudness; for example, 1 and
        // 10 play equally loud.
        if (bkgrSoundLoaded && (currVolume > 0)) {
            // Priority 1 ranks this above the effects' priority 0, and loop -1 repeats the clip
            // until it is stopped.
            bkgrStreamID = soundPool.play(bkgrSoundID, volum, volum, 1, -1, 1f);
        }
    }

    @Override
    public void stopBackground() {
        if ((soundPool != null) && (bkgrSoundID >= 0)) {
            soundPool.stop(bkgrStreamID);
        }
    }

    @Override
    public void stopAll() {
        AppLog.v(TAG, "stopAll");
    }

    @Override
    public void playLightFlash() {
        float volum = getVolume();
        if (lightFlashSoundLoaded && (currVolume > 0)) {
            // Priority 0 and loop 0 play the clip once at normal rate, with the same volume on
            // both channels.
            soundPool.play(lightFlashSoundID, volum, volum, 0, 0, 1f);
        }
    }

    @Override
    public void playBtnPressed() {
        float volum = getVolume();

        if (btnPressedSoundLoaded && (currVolume > 0)) {
            soundPool.play(btnPressedSoundID, volum, volum, 0, 0, 1f);
        }
    }

    @Override
    public void playFailure() {
        float volum = getVolume();
        AppLog.v(TAG, "failureSoundLoaded=" + failureSoundLoaded + ", currVolume=" + currVolume + ", volum=" + volum);

        if (failureSoundLoaded && (currVolume > 0)) {
            // play returns 0 when no stream could be started, which this log makes visible.
            int id = soundPool.play(failureSoundID, volum, volum, 0, 0, 1f);
            AppLog.v(TAG, "id=" + id);
        }
    }

    @Override
    public void playLevelCompleted() {
        float volum = getVolume();

        if (levelSoundLoaded && (currVolume > 0)) {
            soundPool.play(levelSoundID, volum, volum, 0, 0, 1f);
        }
    }

    @Override
    public void playGameFinished() {
        float volum = getVolume();

        if (gameFinishedSoundLoaded && (currVolume > 0)) {
            soundPool.play(gameFinishedSoundID, volum, volum, 0, 0, 1f);
        }
    }

    @Override
    public void onDestroy() {
        // The pool's native resources are freed before the reference is dropped.
        release();
        soundPool = null;
        context = null;

        // This unloads the AudioManager's own system sound effects, not the clips held in the
        // pool.
        audioManager.unloadSoundEffects();
        audioManager = null;
    }

    @Override
    public void release() {
        AppLog.v(TAG, "release");
        // The null check keeps a call made after onDestroy from failing.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    private float getVolume() {
        float volume = 0f;
        if (audioManager != null) {
            // Divides the stream's index by its maximum; for example, 5 out of 15 gives about
            // 0.33, and it falls back to 0 when no manager is present.
            float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = actualVolume / maxVolume;
        }

        return volume;
    }

    @Override
    public void updateVolume(int volum) {
        currVolume = volum;
    }
}
