/*
 * Base activity that takes its preferences, editor and version string from the application's
 * component, then in each onResume finds the top and bottom toolbars and turns taps on the root
 * container into a slide-out or slide-in of both bars. Toolbar visibility and the animation lock
 * are static fields, so every instance of every subclass shares them. updateToolbars takes the
 * lock and moves the bars by their measured height plus one pixel; unless it is told to stay
 * locked, it posts ToolbarsAnimeRunnable, which records the new visibility and releases the lock.
 * Subclass layouts need views with the ids container, toolbar_top and toolbar_bottom.
 */
package com.weldanor.lightspots.baseclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanor.lightspots.LightSpotsApp;
import com.weldanor.lightspots.R;
import com.weldanor.lightspots.billingmodule.BaseBillingActivity;
import com.weldanor.lightspots.utils.AppLog;

import javax.inject.Inject;
import javax.inject.Named;

public abstract class BasicUIActivity extends BaseBillingActivity {
    private final static String TAG = "BasicUIActivity";
    private final String KEY_TOP_TOOLBAR_VISIBLE = "top_toolbar_visible";
    private final String KEY_BTM_TOOLBAR_VISIBLE = "btm_toolbar_visible";
    public volatile Context context;
    public volatile Resources resources;
    /**
     * Records whether each bar is currently shown; updateToolbars is passed these values and moves
     * each bar to the opposite state.
     */
    private volatile static boolean tbTopVisible;
    private volatile static boolean tbBtmVisible;
    /**
     * While true, updateToolbars does nothing and root taps post nothing.
     */
    private volatile static boolean cantAnimateToolbars;
    /**
     * Set when a lock is asked for while an unlock is pending, so that the pending reset keeps the
     * lock on.
     */
    private volatile static boolean scheduledCantAnimateToolbarsLock;
    /**
     * True from the posting of an animated, unlocked move until its reset runs; unanimated moves
     * do not set it.
     */
    private volatile static boolean scheduledCantAnimateToolbarsUnLock;
    private Toolbar topToolbar;
    private Toolbar btmToolbar;
    private Handler handler;
    /**
     * The three injected fields are filled in onCreate and set to null by setContainerVisibility.
     */
    @Inject public volatile SharedPreferences prefs;
    @Inject public volatile SharedPreferences.Editor editor;
    @Inject @Named("app version") public volatile String appVersion;
    private long phaseStartTime = 0;
    private long checkpointTime = 0;

    /**
     * A single runnable reused for every move; setParams overwrites its state before each post.
     */
    private ToolbarsAnimeRunnable resetCantAnimateToolbars = new ToolbarsAnimeRunnable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppLog.v(TAG, "onCreate");
        checkpointTime = System.currentTimeMillis();
        AppLog.v(TAG, "init time 1*: 0");
        phaseStartTime = checkpointTime;

        // injects dependencies from the application component
        LightSpotsApp.get(this).getAppComponent().inject(this);

        // Resets the shared static flags, so creating any subclass instance clears toolbar state
        // left by another instance.
        context = this;

        tbTopVisible = true;
        tbBtmVisible = true;
        cantAnimateToolbars = false;
        scheduledCantAnimateToolbarsUnLock = false;
        scheduledCantAnimateToolbarsLock = false;

        // The handler is bound to the thread that runs onCreate, so posted resets and toggles run
        // there.
        handler = new Handler();

        checkpointTime = System.currentTimeMillis();
        AppLog.v(TAG, "init time 2*: " + (checkpointTime - phaseStartTime));
        phaseStartTime = checkpointTime;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is consumed, and it just shows a short toast; any other id is
        // reported as unhandled.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_share:
                Toast.makeText(this, "share", Toast.LENGTH_SHORT).show();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onResume(){
        AppLog.v(TAG, "onResume");
        super.onResume();
        checkpointTime = System.currentTimeMillis();
        AppLog.v(TAG, "init time 3*: " + (checkpointTime - phaseStartTime));
        phaseStartTime = checkpointTime;
        // Runs on every resume, so the views are found again, the root click listener is attached
        // again and both bars are made VISIBLE again.
        initControls();

        checkpointTime = System.currentTimeMillis();
        AppLog.v(TAG, "init time 4*: " + (checkpointTime - phaseStartTime));
        phaseStartTime = checkpointTime;
    }



    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Beyond showing or hiding the container, this nulls the handler and the reset runnable, so a
     * later unlocked move posts no reset and leaves cantAnimateToolbars true, and root taps stop
     * toggling.
     */
    public void setContainerVisibility(boolean bVisible){

        FrameLayout flRoot = (FrameLayout)findViewById(R.id.container);
        if(flRoot != null){
            flRoot.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
        }

        // reset everything here
        handler = null;
        resetCantAnimateToolbars = null;
        prefs = null;
        editor = null;
        appVersion = null;
    }

    /**
     * Returns the lock flag: true means toolbar moves are currently blocked.
     */
    public boolean isMenuAnimationOn(){
        return cantAnimateToolbars;
    }

    /**
     * Example: if called with true while an animated move's reset is pending, it only records the
     * lock request, and the reset then leaves the lock on. If called with false while a reset is
     * pending, it is ignored, because the reset clears the lock.
     */
    public void setCantMenuAnimate(boolean bValue){
        AppLog.v(TAG, "setCantMenuAnimate, value = " + bValue + ", scheduledCantAnimateToolbarsUnLock = " + scheduledCantAnimateToolbarsUnLock);
        if(bValue){ // animate on
            if(scheduledCantAnimateToolbarsUnLock){
                scheduledCantAnimateToolbarsLock = true; // delay lock until the unlock has happened (restore menubars)
            } else {
                cantAnimateToolbars = bValue;
            }
        } else{  // animate off
            if(!scheduledCantAnimateToolbarsUnLock){
                cantAnimateToolbars = bValue;
            } // else let the scheduled reset handle it
        }
    }

    /**
     * During an unlocked move, this still reports the state before the move until the reset runs.
     */
    public boolean isTbTopVisible(){
        return tbTopVisible;
    }

    public boolean isTbBtmVisible(){
        return  tbBtmVisible;
    }

    /**
     * Does nothing until the first onResume has found the top toolbar.
     */
    public void setTitlebarText(int textResInt){
        if(topToolbar != null) {
            TextView tvTitle = (TextView)topToolbar.findViewById(R.id.toolbar_title);
            if (tvTitle != null) {
                tvTitle.setText(textResInt);
            }
        }
    }

    /**
     * Index 0 gives the top bar and any other value gives the bottom bar; both are null before the
     * first onResume.
     */
    public Toolbar getToolbar(int iToolbarIdx){
        return iToolbarIdx == 0 ? topToolbar : btmToolbar;
    }

    /**
     * Changes only visibility, not translation or the recorded flags, and INVISIBLE keeps the
     * bars' layout space.
     */
    public void showToolbars(boolean bShow){
        if(bShow){
            if(topToolbar != null){ topToolbar.setVisibility(View.VISIBLE); }
            if(btmToolbar != null) { btmToolbar.setVisibility(View.VISIBLE); }
        } else {
            if(topToolbar != null){ topToolbar.setVisibility(View.INVISIBLE); }
            if(btmToolbar != null){ btmToolbar.setVisibility(View.INVISIBLE); }

        }
    }

    /**
     * Slides the toolbars in or out.
     * The last parameter allows the update to lock out further toolbar animation.
     * Calling as:
     * updateToolbars(bTopVisible, pTbBtmVisible, true, false/or nothing);
     * is same as calling:
     * updateToolbars(bTopVisible, pTbBtmVisible, true);
     *
     * topToolbar - top menu bar
     * btmToolbar - bottom menu bar
     */

    public void updateToolbars(boolean pTbTopVisible, boolean pTbBtmVisible, boolean pAnimate, boolean... pLockAfter){

        AppLog.v(TAG, "updateToolbars, cantAnimateToolbars=" + cantAnimateToolbars);
        AppLog.v(TAG, "tbTopVisible=" + tbTopVisible + ", tbBtmVisible=" + tbBtmVisible);

        AppLog.v(TAG, "animate = " + pAnimate + ", lockAfter length = " + pLockAfter.length);

        // Calls that arrive while the lock is held are dropped, not queued.
        if(!cantAnimateToolbars){
            cantAnimateToolbars = true;

            boolean tbTopVisible = pTbTopVisible;
            boolean tbBtmVisible = pTbBtmVisible;
            boolean animate = pAnimate;
            // With no extra argument the move is not locked; values after the first are ignored.
            boolean locked = (pLockAfter.length > 0) ? pLockAfter[0] : false;

            // Only an animated, unlocked move marks an unlock as pending, which
            // setCantMenuAnimate(true) checks so that it can defer a lock.
            if( animate && !locked ) // if it is not locked
            {
                scheduledCantAnimateToolbarsUnLock = true;
            }

            int offsetTopY = 0;
            int offsetBtmY = 0;

            if(topToolbar != null) {
                AppLog.v(TAG, "topToolbar!=null");
                // Example: a measured height of 56 gives 57, so a shown top bar moves by -57,
                // upward. A bar not yet measured reports 0 and moves by only 1.
                int heightTop = topToolbar.getMeasuredHeight()+1; // add an extra pixel
                AppLog.v(TAG, "heightTop = " + heightTop);

                if (tbTopVisible) {
                    offsetTopY = -heightTop;
                } else {
                    offsetTopY = heightTop;
                }
            }
            if(btmToolbar != null) {
                AppLog.v(TAG, "btmToolbar!=null");
                int heightBtm = btmToolbar.getMeasuredHeight()+1; // add an extra pixel
                AppLog.v(TAG, "heightBtm = " + heightBtm);
                // The bottom bar mirrors the top one: a shown bar moves down by its height to
                // hide.
                if (tbBtmVisible) {
                    offsetBtmY = heightBtm;
                } else {
                    offsetBtmY = -heightBtm;
                }
            }

            if(topToolbar != null) {
                if (!animate) {
                    // Offsets are added to the current translation, so the position is right only
                    // while the recorded flags match where the bar really is.
                    topToolbar.setTranslationY(topToolbar.getTranslationY() + offsetTopY);
                } else {
                    // The animation lasts 500 ms; the reset below is posted at 600 ms, so it runs
                    // after the slide has finished.
                    topToolbar.animate().setDuration(500).translationYBy(offsetTopY);
                }
            }

            if(btmToolbar != null) {
                if(!animate){
                    btmToolbar.setTranslationY(btmToolbar.getTranslationY() + offsetBtmY);
                } else {
                    btmToolbar.animate().setDuration(500).translationYBy(offsetBtmY);
                }
            }

            // A locked move records the new state right away; the lock stays until
            // setCantMenuAnimate(false) is called with no reset pending.
            if(locked) {

                BasicUIActivity.tbTopVisible = !tbTopVisible;
                BasicUIActivity.tbBtmVisible = !tbBtmVisible;

                // when locked, no reset is posted and the animation lock stays on

            } else { // not locked, so schedule the reset
                // Once setContainerVisibility has nulled these, nothing is posted here and the
                // lock stays on.
                if(handler != null && resetCantAnimateToolbars != null) {
                    resetCantAnimateToolbars.setParams(tbTopVisible, tbBtmVisible);
                    handler.postDelayed(resetCantAnimateToolbars, animate ? 600 : 1);
                }
            }
        }
    };

    /**
     * A static nested class that touches only static fields, so it holds no reference to the
     * activity.
     */
    static class ToolbarsAnimeRunnable implements Runnable {

        private boolean tbTopVisible;
        private boolean tbBtmVisible;
        public void setParams(boolean tbTopVisible, boolean tbBtmVisible){
            this.tbTopVisible = tbTopVisible;
            this.tbBtmVisible = tbBtmVisible;
        }

        @Override
        public void run() {
            AppLog.v(TAG, "reset cantAnimateToolbars");
            // Stores the opposite of the values it was given. Example: a move given true and true
            // leaves both flags false, meaning hidden.
            BasicUIActivity.tbTopVisible = !tbTopVisible;
            BasicUIActivity.tbBtmVisible = !tbBtmVisible;
            // The lock request is read before both pending flags are cleared; if one arrived
            // during the move, the lock stays on.
            boolean bSchedLock = scheduledCantAnimateToolbarsLock;
            scheduledCantAnimateToolbarsUnLock = false; // clear this
            scheduledCantAnimateToolbarsLock = false; // clear this
            if(!bSchedLock)
            {
                cantAnimateToolbars = false;
            }
        }
    }


    /**
     * Reads the static flags when it runs, not when the tap happened, and always asks for an
     * animated, unlocked move.
     */
    private Runnable updateToolbarsRunnable = new Runnable() {
        @Override
        public void run() {
            updateToolbars(tbTopVisible, tbBtmVisible, true);
        }
    };

    private void initControls(){

        AppLog.v(TAG, "initControls");

        topToolbar = (Toolbar)findViewById(R.id.toolbar_top);
        btmToolbar = (Toolbar)findViewById(R.id.toolbar_bottom);

        // Makes the top toolbar the support action bar, so the ActionBar settings below apply to
        // it.
        setSupportActionBar(topToolbar); // sets the top toolbar.
        // return value unused
        this.getSupportActionBar();

        FrameLayout flRoot = (FrameLayout)findViewById(R.id.container);

        flRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.v(TAG,"onClick root");
                // Taps during a move are dropped here; updateToolbars checks the lock again when
                // the posted toggle runs.
                if(!cantAnimateToolbars) {
                    // post the toolbar toggle to the handler
                    if(handler != null){
                        handler.post(updateToolbarsRunnable);
                    }
                }
            }
        });

        topToolbar.setVisibility(View.VISIBLE);
        btmToolbar.setVisibility(View.VISIBLE);

        {
            ActionBar ab = this.getSupportActionBar();
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
            // The built-in title is hidden; setTitlebarText writes into the toolbar_title view
            // instead.
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Saves the recorded visibility flags under the two keys with a synchronous commit. The editor
     * must be injected and not yet cleared by setContainerVisibility.
     */
    private void saveData() {
        // additional data saving can be placed here
        editor.putBoolean(KEY_TOP_TOOLBAR_VISIBLE, tbTopVisible).putBoolean(KEY_BTM_TOOLBAR_VISIBLE, tbBtmVisible).commit();
    }

    private void restoreData() {
        // additional data restoring can be unique to each subclass
    }

}
