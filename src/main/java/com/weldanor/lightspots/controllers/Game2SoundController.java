/*
 * Plays game sound effects through one SoundPool and gates every play call on a per-sound loaded
 * flag and an on/off volume flag. The constructor builds the pool and registers the load listener.
 * It then queues five raw resources, and the listener sets the matching flag when each sample
 * finishes loading. Each play method reads the music-stream level from AudioManager and passes it
 * as both the left and right volume. onDestroy releases the pool and clears the context and
 * AudioManager, and nothing re-creates them afterwards.
 */
package com.weldanor.lightspots.controllers;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.weldanor.lightspots.R;
import com.weldanor.lightspots.interfaces.IGame2SoundController;
import com.weldanor.lightspots.utils.AppLog;

public class Game2SoundController implements IGame2SoundController{

    private final String TAG = "Game2SoundController";

    /**
     * Upper bound on streams playing at once. When a new play would exceed it, SoundPool stops the
     * lowest-priority stream, so the priority-1 background outlasts the priority-0 effects.
     */
    private final int STREAMS_MAX = 6;

    private Context             context;
    private SoundPool           soundPool;
    /**
     * Each sound keeps a loaded flag and a sample ID. The ID stays -1 until load returns a real
     * one, and the flag stays false until the listener sees that ID.
     */
    private boolean             bkgrSoundLoaded = false;
    private int                 bkgrSoundID = -1;
    /**
     * The stream that play returned for the looping background, which stop takes.
     */
    private int                 bkgrStreamID = 0;
    private AudioManager        audioManager;
    private boolean             lightFlashSoundLoaded = false;
    private int                 lightFlashSoundID = -1;
    private boolean             btnPressedSoundLoaded = false;
    private int                 btnPressedSoundID = -1;
    private boolean             failureSoundLoaded = false;
    private int                 failureSoundID = -1;
    private boolean             levelSoundLoaded = false;
    private int                 levelSoundID = -1;
    private boolean             gameFinishedSoundLoaded = false;
    private int                 gameFinishedSoundID = -1;

    /**
     * On/off gate set by updateVolume: a value above 0 lets sounds play, and 0 or below mutes
     * them. It is not the playback level, which getVolume supplies.
     */
    private int currVolume = 1;

    public Game2SoundController(Context context){
        // Only the application context is kept, so the controller holds no reference to the
        // caller's activity.
        this.context = context.getApplicationContext();
        initControl();
    }

    private void initControl(){

        soundPool = createSoundPool();
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // The listener is registered before the loads below are queued, so it is in place when
        // they complete.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleID, int status) {
                // Each completion sets only the flag whose stored ID equals sampleID. A play
                // request made before that flag is set is skipped silently.
                if(sampleID == bkgrSoundID){
                    AppLog.v(TAG, "background sound loaded");
                    bkgrSoundLoaded = true;
                }
                else if(sampleID == lightFlashSoundID){
                    AppLog.v(TAG, "light flash sound loaded");
                    lightFlashSoundLoaded = true;
                }
                else if(sampleID == btnPressedSoundID){
                    AppLog.v(TAG, "btn pressed sound loaded");
                    btnPressedSoundLoaded =  true;
                }
                else if(sampleID == failureSoundID){
                    AppLog.v(TAG, "failure sound loaded");
                    failureSoundLoaded = true;
                }
                else if (sampleID == levelSoundID){
                    AppLog.v(TAG, "level sound loaded");
                    levelSoundLoaded = true;
                }
                else if (sampleID == gameFinishedSoundID){
                    AppLog.v(TAG, "game finished sound loaded");
                    gameFinishedSoundLoaded = true;
                }
            }
        });

        // load returns an ID at once, and decoding finishes later and reports through the listener
        // above. The 1 is SoundPool's load priority.
        lightFlashSoundID = soundPool.load(context, R.raw.move4, 1);
        btnPressedSoundID = soundPool.load(context, R.raw.pressed6, 1);
        failureSoundID = soundPool.load(context, R.raw.failure1, 1);
        levelSoundID = soundPool.load(context, R.raw.level1, 1);
        gameFinishedSoundID = soundPool.load(context, R.raw.finished4, 1);
    }

    private SoundPool createSoundPool() {
        SoundPool soundPool = null;
        // API 21 added SoundPool.Builder and AudioAttributes, and older devices fall back to the
        // stream-type constructor.
        if (Build.VERSION.SDK_INT >= 21)
            soundPool = createNewSoundPool();
        else
            soundPool = createOldSoundPool();
        return soundPool;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SoundPool createNewSoundPool() {
        // USAGE_GAME with sonification content marks these as short game sounds, which the system
        // uses for volume and routing.
        AudioAttributes audioAttrib = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        SoundPool soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttrib)
                .setMaxStreams(STREAMS_MAX)
                .build();
        return soundPool;
    }

    private SoundPool createOldSoundPool(){
        // STREAM_MUSIC ties playback to the same stream that getVolume reads, and the final 0 is
        // the default sample-rate converter quality.
        SoundPool soundPool = new SoundPool(STREAMS_MAX, AudioManager.STREAM_MUSIC, 0);
        return soundPool;
    }

    @Override
    public void playBackground() {
        // This local currVolume is the stream ratio from getVolume and shadows the field, while
        // the condition reads this.currVolume, the on/off flag.
        float currVolume = getVolume();
        if(bkgrSoundLoaded && this.currVolume > 0){
            // Loop -1 repeats the sample until stopped, priority 1 ranks it above the effects and
            // rate 1.0 is normal speed. The returned stream ID is what stopBackground passes to
            // stop.
            bkgrStreamID = soundPool.play(bkgrSoundID, currVolume, currVolume, 1, -1, 1.0f);
        }
    }

    @Override
    public void stopBackground() {
        if((soundPool != null) && (bkgrSoundID >= 0)) {
            soundPool.stop(bkgrStreamID);
        }
    }

    @Override
    public void stopAll() {

    }


    @Override
    public void playLightFlash() {
        // Same gating as the background, but priority 0 and loop 0 play the sample once. The
        // stream ID is discarded, so an effect cannot be stopped on its own.
        float currVolume = getVolume();
        if(lightFlashSoundLoaded && this.currVolume > 0){
            soundPool.play(lightFlashSoundID, currVolume, currVolume, 0, 0, 1.0f);
        }
    }

    @Override
    public void playBtnPressed() {
        float currVolume = getVolume();
        if(this.btnPressedSoundLoaded && this.currVolume > 0){
            soundPool.play(btnPressedSoundID, currVolume, currVolume, 0, 0, 1.0f);
        }
    }

    @Override
    public void playFailure() {
        AppLog.v(TAG, "playFailure");
        float currVolume = getVolume();
        if(failureSoundLoaded && this.currVolume > 0){
            soundPool.play(failureSoundID, currVolume, currVolume, 0, 0, 1.0f);
        }
    }

    @Override
    public void playLevelCompleted() {
        float currVolume = getVolume();
        if(levelSoundLoaded && this.currVolume > 0){
            soundPool.play(levelSoundID, currVolume, currVolume, 0, 0, 1.0f);
        }
    }

    @Override
    public void playGameFinished() {
        float currVolume = getVolume();
        if(gameFinishedSoundLoaded && this.currVolume > 0){
            soundPool.play(gameFinishedSoundID, currVolume, currVolume, 0, 0, 1.0f);
        }
    }

    @Override
    public void onDestroy() {
        // release must run while soundPool is still set, because nulling it first would make
        // release's null check skip the pool. unloadSoundEffects frees the AudioManager's own
        // sound effects.
        release();
        soundPool = null;
        context = null;
        audioManager.unloadSoundEffects();
        audioManager = null;
    }

    @Override
    public void release() {
        if(soundPool != null){
            soundPool.release();
        }
    }

    @Override
    public void updateVolume(int volumeFlag) {
        // Stored as the on/off gate read by every play method. It does not change the level passed
        // to SoundPool.
        currVolume = volumeFlag;
    }

    /**
     * Returns the music stream's level as a fraction of its maximum, for example 9 of 15 gives
     * 0.6. It returns 0 once onDestroy has cleared audioManager.
     */
    private float getVolume() {
        float volume = 0f;
        if(audioManager != null){
            float actVolume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = actVolume / maxVolume;
        }
        return volume;
    }
}
