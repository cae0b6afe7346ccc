/*
 * Application object that, at process start, builds the dependency-injection root component from
 * an AppModule bound to this application, creates one shared value animator and logs how long that
 * setup took. Activities reach it through the static get by casting their application context,
 * then ask it for the component or the animator.
 */
package com.weldanor.lightspots;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;

import com.weldanor.lightspots.dagger.AppComponent;
import com.weldanor.lightspots.dagger.AppModule;
import com.weldanor.lightspots.dagger.DaggerAppComponent;
import com.weldanor.lightspots.utils.AppLog;

public class LightSpotsApp extends Application {
    private final String TAG = "LightSpotsApp";
    private long checkpointTime = 0;

    /**
     * Stores the millisecond time at which onCreate began, and is readable from anywhere as a base
     * for later elapsed-time logs.
     */
    public static long ta0 = 0; // debug use for logging when a change has happened...
    private long phaseStartTime = 0; // debug use for time checking
    private ValueAnimator winMsgAnimation  = null;

    /**
     * Root Component.
     */
    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.v(TAG, "onCreate");

        checkpointTime = System.currentTimeMillis();
        AppLog.v(TAG, "init time 1a: 0");
        phaseStartTime = checkpointTime;
        ta0 = phaseStartTime;

        // The component is built before anything else, so it exists before any activity asks for
        // it.
        initAppComponent();
        initAppObjects();
        initializeLeakDetection();

        checkpointTime = System.currentTimeMillis();
        AppLog.v(TAG, "init time 2a: " + (checkpointTime - phaseStartTime));
        phaseStartTime = checkpointTime;
    }

    public AppComponent getAppComponent() {
        return this.appComponent;
    }

    private void initAppComponent(){
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    /**
     * The cast throws ClassCastException if the application class is not LightSpotsApp.
     */
    public static LightSpotsApp get(Context context) {
        return (LightSpotsApp) context.getApplicationContext();
    }

    public LightSpotsApp get() {
        return (LightSpotsApp) getApplicationContext();
    }

    private void initializeLeakDetection() {
    }

    /**
     * method to create app interface objects.
     */
    private void initAppObjects(){
            // initialize objects here
            winMsgAnimation = ValueAnimator.ofFloat(0, 4);
    }

    /**
     * Returns null before onCreate has run; after that it returns an animator over 0 to 4 that
     * this class never starts.
     */
    public ValueAnimator getWinMsgAnimation(){
        return winMsgAnimation;
    }
}
