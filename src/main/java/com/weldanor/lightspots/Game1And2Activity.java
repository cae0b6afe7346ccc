/*
 * Runs two light-spot games on one Android screen. A selector starts game 1 or game 2, which
 * creates the matching controller, while an OpenGL surface view draws spots and buttons under a
 * MaskingImageView whose buttons are enabled or locked turn by turn. Controllers call back through
 * the presenter methods (turn start and end, flashes, score, win, lose, game over); the activity
 * forwards each visual change to the surface view's renderer with queueEvent and shows messages in
 * the info bar. Modes, levels, ad state, sound and first-run and first-win flags live in
 * preferences. initAdAndModeSelContainer reconciles them with purchased extensions, the banner and
 * the settings radio groups whenever a game is picked, the screen resumes or a purchase completes.
 * gameSelected and gameStarted are the shared state that most methods branch on.
 */
package com.weldanor.lightspots;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.weldanor.lightspots.baseclasses.BasicUIActivity;
import com.weldanor.lightspots.controllers.Game1Controller;
import com.weldanor.lightspots.controllers.Game2Controller;
import com.weldanor.lightspots.interfaces.IGame1Controller;
import com.weldanor.lightspots.interfaces.IGame1Presenter;
import com.weldanor.lightspots.interfaces.IGame2Controller;
import com.weldanor.lightspots.interfaces.IGame2Presenter;
import com.weldanor.lightspots.interfaces.IGameButtonsPresenter;
import com.weldanor.lightspots.opengl.OGL2SurfaceView;
import com.weldanor.lightspots.ui.MaskingImageView;
import com.weldanor.lightspots.utils.AppLog;
import com.weldanor.lightspots.utils.Common;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Implements both game presenters and the button presenter, so each controller is built with this
 * activity passed twice plus the UI handler, and every callback checks gameSelected before
 * touching the renderer or the mask.
 */
public class Game1And2Activity extends BasicUIActivity implements IGame1Presenter, IGameButtonsPresenter,
                                                                   IGame2Presenter {

    private final String TAG = "Game1And2Activity";

    /**
     * Passed to setAnalyticsCollectionEnabled in onCreate; every logEvent call below still checks
     * firebaseAnalytics for null, because onDestroy clears it.
     */
    private final boolean ANALYTICS_ON = true;

    /**
     * Delay in milliseconds before toolbars are hidden with updateToolbars(true,true,true). The
     * posted runnables check again that both toolbars are still visible when they run, so a user
     * who already hid them is not affected.
     */
    private final int TOOLBARS_SHOW_TIME = 1500;

    /**
     * The number of menu buttons. It must match the length of R.array.menu_buttons_ids.
     */
    private final int MENU_BTNS_AMOUNT = 10;

    /**
     * Preference keys. The first-run and first-win entries are prefixes to which the selected game
     * number is appended, so KEY_FIRST_RUN_GAME for game 2 becomes key_first_run_game_2 and each
     * game keeps its own flag.
     */
    private final String GAME_1_RANDOMNESS_KEY = "game_1_randomness_key";
    private final String GAME_1_INTERFERENCE_KEY = "game_1_interference_key";
    private final String GAME_1_EXT_AVAIL_KEY = "game_1_extension_available_key";
    private final String GAME_2_EXT_AVAIL_KEY = "game_2_extension_available_key";
    private final String GAME_1_MODE_KEY = "game_1_mode_key";
    private final String GAME_2_MODE_KEY = "game_2_mode_key";
    private final String GAME_1_LEVEL_KEY = "game_1_complexity_level_key";
    private final String GAME_2_LEVEL_KEY = "game_2_complexity_level_key";
    private final String ADV_STATE_KEY = "adv_state_key";
    private final String KEY_FIRST_RUN_GAME = "key_first_run_game_";
    private final String KEY_FIRST_TIME_WIN = "key_first_time_win_game_";

    /**
     * Level and mode defaults, also the values that initAdAndModeSelContainer writes back to
     * preferences for a game whose extension has not been bought; game 1 falls back to mode 1,
     * game 2 to mode 0.
     */
    private final int INITIAL_GAME_1_LEVEL = 0;
    private final int INITIAL_GAME_2_LEVEL = 0;

    private final int INITIAL_GAME_1_MODE = 1;
    private final int INITIAL_GAME_2_MODE = 0;

    /**
     * Injected in onCreate and shown after the app_version string in the toast of the long click
     * on menu button 1.
     */
    @Inject @Named("app version")
    String appVersion;

    /**
     * Set from the device GL configuration in onCreateLayoutActions, handed to the surface view's
     * constructor, and checked before onResume and onPause are passed on to the surface view.
     */
    private boolean supportsES2 = true;

    private float displayDensity;

    private Button btnAboutGame;

    private LinearLayout llAdView;
    private LinearLayout llGameHeader;
    private LinearLayout llGameSelectorContainer;
    private LinearLayout llGameSupport;
    private LinearLayout llGameInfo;
    private LinearLayout llGame1Settings;
    private LinearLayout llGame2Settings;
    private LinearLayout llGame1Level;
    private LinearLayout llGame2Level;
    private LinearLayout llGame;
    private LinearLayout llGameOGLContainer;

    private FrameLayout flGamesContainer;
    private FrameLayout flGameSupport;
    private FrameLayout flGameMessages;

    private OGL2SurfaceView glSurfaceView;

    private int displayWidth;
    private int displayHeight;

    private Paint paintX;

    /**
     * Twenty-five light states, zeroed by initData on every resume; the count matches
     * flashingLightsImageIds.
     */
    private int[] flashingLightsStates;

    private Button gameControlBtn;

    private GridView gvGameButtons;
    private GridView gvFlashingLights;

    private Button btnGame1Select;
    private Button btnGame2Select;

    private RadioGroup radioGroupG1;
    private RadioGroup radioGroupG1Level;
    private RadioGroup radioGroupG2;
    private RadioGroup radioGroupG2Level;

    private RadioButton rb1Game1;
    private RadioButton rb2Game1;
    private RadioButton rb3Game1;

    private RadioButton rb1Game1Level;
    private RadioButton rb2Game1Level;
    private RadioButton rb3Game1Level;

    private RadioButton rb1Game2Level;
    private RadioButton rb2Game2Level;
    private RadioButton rb3Game2Level;

    private RadioButton rb4Game1;
    private RadioButton rb5Game1;
    private RadioButton rb1Game2;
    private RadioButton rb2Game2;
    private RadioButton rb3Game2;
    private RadioButton rb4Game2;
    private RadioButton rb5Game2;

    private TextView tvAboutGameGameTitle;
    private TextView tvAboutGame;
    
    private TextView tvGameName;
    private TextView tvLevelName;
    
    private TextView tvPurchaseTitle;
    private TextView tvSettingsTitle;
    private TextView tvGame1SettingsHeader;
    private TextView tvGame2SettingsHeader;
    private TextView tvGame1LevelSettingHeader;
    private TextView tvGame2LevelSettingHeader;

    private TextView tvGameMsgMain;
    private TextView tvGameMsgAux;

    private TextView tvLevel;
    private TextView tvRound;
    private TextView tvScore;

    private Handler handler;

    private Resources resources;

    private ViewFlipper flipper;

    /**
     * 0 while the game selector is shown, 1 or 2 after a selector button is pressed. Most
     * callbacks act only for 1 or 2, and it is also the suffix of the per-game first-run and
     * first-win preference keys.
     */
    private int gameSelected = 0;

    private Bundle savedInstanceState = null;

    private CheckBox cbPurchase1;
    private CheckBox cbPurchase2;

    private   SwitchCompat switchAdv;

    /**
     * True from a Go click until a stop click or onGameOver. initControls also sets it back to
     * true when the control button already shows the stop text after a resume.
     */
    private boolean gameStarted = false;

    private IGame1Controller game1Controller = null;
    private IGame2Controller game2Controller = null;

    private SparseArray<Integer> mapFlashIndexToGvIndex = new SparseArray<>();

    private int [] flashStates = new int[9];

    /**
     * Written on the UI thread but read inside runnables queued to the surface view, which read
     * game1Mode and game2Mode when they run instead of capturing them, hence volatile.
     */
    private volatile int game1Mode = INITIAL_GAME_1_MODE;
    private volatile int game2Mode = INITIAL_GAME_2_MODE;
    private volatile int game1Level = INITIAL_GAME_1_LEVEL;
    private volatile int game2Level = INITIAL_GAME_2_LEVEL;
    /**
     * 0 hides the banner and shows the game header; any other value shows and reloads the banner.
     * initAdAndModeSelContainer forces it back to 1 when neither extension is owned.
     */
    private volatile int advState = 1;

    private boolean spotRandomness = false;
    private boolean spotInterference = false;
    private boolean game1ExtensionAvail = false;
    private boolean game2ExtensionAvail = false;

    /**
     * Last round and correct-answer count from updateInfo, kept only for the analytics bundles
     * sent on win, lose and stop.
     */
    private int roundVal = 0;
    private int scoreVal = 0;

    private ImageButton[] menuBtns;
    private TypedArray menuBtnIds;

    private Canvas canvas;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Gradient colors, stop positions, matrix, shader and animator for the animated win text,
     * rebuilt on each win in showMessage and dropped in onDestroy.
     */
    private float[] winMsgGradColorsPositions = null;
    private int[] winMsgColors = null;

    private Matrix winMsgMatrix = null;
    private Shader winMsgTextShader = null;

    ValueAnimator winMsgAnimation = null;

    private LayoutTransition transitioner;

    private NativeExpressAdView nativeExpressAdView;
    private AdView adView;
    private AdRequest adRequest;

    private LinearLayout llAboutContainer;
    private LinearLayout llAboutContent;
    private LinearLayout llPurchaseContent;
    private LinearLayout llSettingsContent;
    private ScrollView svAboutGame;

    private Bitmap bitmap;
    private Paint paint;
    private MaskingImageView ivMask;

    /**
     * While true, the next hideInfo reads the purchase checkboxes and may start billing; it starts
     * true, is cleared by hideInfo and set again when menu button 8 opens the purchase page.
     */
    boolean purchaseScreenInitiated = true;

    private boolean afterOnCreate = false;

    /**
     * True during the 500 ms that onGameOver waits before calling setCantMenuAnimate(false).
     */
    private boolean resetCantMenuAnimateScheduled = false;

    // profiling
    private long t1 = 0;
    /**
     * Profiling timestamps: onCreate logs the milliseconds since the previous checkpoint, so the
     * first log always shows 0.
     */
    private long t = 0;

    /**
     * Twenty-five drawable ids, one per entry of flashingLightsStates, with no_light at nine
     * positions and empty at the other sixteen.
     */
    private Integer[] flashingLightsImageIds =
            new Integer[] {R.drawable.empty, R.drawable.empty, R.drawable.no_light,
                           R.drawable.empty, R.drawable.empty, R.drawable.empty, R.drawable.no_light, R.drawable.empty,
                           R.drawable.no_light, R.drawable.empty, R.drawable.no_light, R.drawable.empty, R.drawable.no_light,
                           R.drawable.empty, R.drawable.no_light, R.drawable.empty, R.drawable.no_light, R.drawable.empty,
                           R.drawable.no_light, R.drawable.empty, R.drawable.empty, R.drawable.empty, R.drawable.no_light,
                           R.drawable.empty, R.drawable.empty};

    /**
     * Nine button drawables in which only indices 0, 2, 6 and 8 hold a colored button; the other
     * positions are empty.
     */
    private Integer[] gameButtonsImageIds =
            new Integer[] {R.drawable.magenta_button_with_pointer, R.drawable.empty,
                           R.drawable.seagreen_button_with_pointer, R.drawable.empty, R.drawable.empty, R.drawable.empty,
                           R.drawable.green_button_with_pointer, R.drawable.empty, R.drawable.indigo_button_with_pointer};

    /**
     * Pressed variants laid out in the same nine positions, so index i here pairs with index i in
     * gameButtonsImageIds.
     */
    private Integer[] gamePressedButtonsImageIds =
            new Integer[] {R.drawable.magenta_button_with_pointer_pressed, R.drawable.empty,
                           R.drawable.seagreen_button_with_pointer_pressed, R.drawable.empty, R.drawable.empty,
                           R.drawable.empty, R.drawable.green_button_with_pointer_pressed, R.drawable.empty,
                           R.drawable.indigo_button_with_pointer_pressed};

    /**
     * The four button positions of the nine-entry arrays, listed in the order 0, 2, 8, 6.
     */
    private int[] btnsIndeces = new int[] {0, 2, 8, 6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate so that the views and decor created
        // afterwards pick it up.
        setTheme(R.style.GameTheme);

        super.onCreate(savedInstanceState);

        // Replaces the default window transition with the fade-in and fade-out animations.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        AppLog.v(TAG, "onCreate");

        t1 = System.currentTimeMillis();
        AppLog.v(TAG, "init time 1: " + (t1 - t1));

        setContentView(R.layout.activity_gamepad);

        t = System.currentTimeMillis();
        AppLog.v(TAG, "init time 2: " + (t - t1));
        t1 = t;

        // Dependency injection fills appVersion; it runs before any code here that reads injected
        // fields.
        LightSpotsApp.get(this).getAppComponent().inject(this);

        resources = getResources();
        context = this;
        this.savedInstanceState = savedInstanceState;
        afterOnCreate = true;

        // The extension flags are read before onCreateLayoutActions, because that method creates
        // the banner only when neither extension is owned.
        game1ExtensionAvail = prefs.getBoolean(GAME_1_EXT_AVAIL_KEY, false);
        game2ExtensionAvail = prefs.getBoolean(GAME_2_EXT_AVAIL_KEY, false);

        onCreateLayoutActions();

        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(ANALYTICS_ON);
        }

        // The hardware volume keys then adjust the music stream that the game sounds use while
        // this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        t = System.currentTimeMillis();
        AppLog.v(TAG, "init time 3: " + (t - t1));
        t1 = t;

        System.gc();
    }

    @Override
    protected int getLayoutResId() {
        // The layout is set directly with setContentView in onCreate, so no resource id is
        // returned here.
        return 0;
    }

    /**
     * Looks up the about, purchase, settings and header views, wires the selector and about
     * buttons, and builds the GL view and the mask. The control button, info bar and message views
     * are found later, in onResumeActions, so the click handlers set here depend on a resume
     * having run first, which always happens before the user can click.
     */
    private void onCreateLayoutActions() {

        AppLog.v(TAG,"onCreate actions");

        llAdView = (LinearLayout)findViewById(R.id.ll_ad_view);

        // With either extension owned adView stays null, and every ad call in this class is then
        // skipped by its null check.
        if (!game1ExtensionAvail && !game2ExtensionAvail) {
            adView = new AdView(getApplicationContext());
        }

        if (adView != null) {
            adView.setAdSize(AdSize.BANNER);

            String adMobId = getString(R.string.banner_ad_unit_id);

            adView.setAdUnitId(adMobId);

            // The first ad request; initAdAndModeSelContainer builds and loads a fresh request
            // each time the banner is shown again.
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                             ViewGroup.LayoutParams.MATCH_PARENT);

            llAdView.addView(adView,params);
        }

        btnGame1Select = (Button)findViewById(R.id.btn_game_1);
        btnGame2Select = (Button)findViewById(R.id.btn_game_2);
        flGamesContainer = (FrameLayout)findViewById(R.id.game_bkgr);

        llAboutContainer = (LinearLayout)findViewById(R.id.ll_game_about);
        // The about container holds three pages (about, purchase, settings). All start hidden, and
        // each menu action makes exactly one of them visible before showInfo reveals the
        // container.
        llAboutContainer.setVisibility(View.INVISIBLE);
        llAboutContent = (LinearLayout)llAboutContainer.findViewById(R.id.ll_about);

        llPurchaseContent = (LinearLayout)llAboutContainer.findViewById(R.id.ll_purchase_selection);

        cbPurchase1 = (CheckBox)llPurchaseContent.findViewById(R.id.cb_purchase_1);
        cbPurchase2 = (CheckBox)llPurchaseContent.findViewById(R.id.cb_purchase_2);
        tvPurchaseTitle = (TextView)llPurchaseContent.findViewById(R.id.tv_purchase_page_title);

        llPurchaseContent.setVisibility(View.INVISIBLE);

        llSettingsContent = (LinearLayout)llAboutContainer.findViewById(R.id.ll_settings);
        llSettingsContent.setVisibility(View.INVISIBLE);
        llGame1Settings = (LinearLayout)llSettingsContent.findViewById(R.id.ll_game_1_settings);
        llGame2Settings = (LinearLayout)llSettingsContent.findViewById(R.id.ll_game_2_settings);
        tvSettingsTitle = (TextView)llSettingsContent.findViewById(R.id.tv_settings_page_title);

        tvGame1SettingsHeader = (TextView)llGame1Settings.findViewById(R.id.tv_game_1_settings_title);
        radioGroupG1 = (RadioGroup)llGame1Settings.findViewById(R.id.game_1_radio_group);

        rb1Game1 = (RadioButton)radioGroupG1.findViewById(R.id.game_1_rb_1);
        rb2Game1 = (RadioButton)radioGroupG1.findViewById(R.id.game_1_rb_2);
        rb3Game1 = (RadioButton)radioGroupG1.findViewById(R.id.game_1_rb_3);
        rb4Game1 = (RadioButton)radioGroupG1.findViewById(R.id.game_1_rb_4);
        rb5Game1 = (RadioButton)radioGroupG1.findViewById(R.id.game_1_rb_5);

        tvGame2SettingsHeader = (TextView)llGame2Settings.findViewById(R.id.tv_game_2_settings_title);
        radioGroupG2 = (RadioGroup)llGame2Settings.findViewById(R.id.game_2_radio_group);

        rb1Game2 = (RadioButton)radioGroupG2.findViewById(R.id.game_2_rb_1);
        rb2Game2 = (RadioButton)radioGroupG2.findViewById(R.id.game_2_rb_2);
        rb3Game2 = (RadioButton)radioGroupG2.findViewById(R.id.game_2_rb_3);
        rb4Game2 = (RadioButton)radioGroupG2.findViewById(R.id.game_2_rb_4);
        rb5Game2 = (RadioButton)radioGroupG2.findViewById(R.id.game_2_rb_5);

        switchAdv = (SwitchCompat)llSettingsContent.findViewById(R.id.adv_switch);
        // The ad switch is kept hidden; only its typeface is set below, and
        // initAdAndModeSelContainer hides it again when no extension is owned.
        switchAdv.setVisibility(View.GONE);

        llGame1Level = (LinearLayout)llSettingsContent.findViewById(R.id.ll_game_1_complexity_level);
        llGame2Level = (LinearLayout)llSettingsContent.findViewById(R.id.ll_game_2_complexity_level);

        tvGame1LevelSettingHeader =
            (TextView)llGame1Level.findViewById(R.id.tv_game_1_complexity_level_title);
        tvGame2LevelSettingHeader =
            (TextView)llGame2Level.findViewById(R.id.tv_game_2_complexity_level_title);

        radioGroupG1Level = (RadioGroup)llGame1Level.findViewById(R.id.game_1_complexity_level_radio_group);
        rb1Game1Level = (RadioButton)radioGroupG1Level.findViewById(R.id.game_1_level_rb_1);
        rb2Game1Level = (RadioButton)radioGroupG1Level.findViewById(R.id.game_1_level_rb_2);
        rb3Game1Level = (RadioButton)radioGroupG1Level.findViewById(R.id.game_1_level_rb_3);

        radioGroupG2Level = (RadioGroup)llGame2Level.findViewById(R.id.game_2_complexity_level_radio_group);
        rb1Game2Level = (RadioButton)radioGroupG2Level.findViewById(R.id.game_2_level_rb_1);
        rb2Game2Level = (RadioButton)radioGroupG2Level.findViewById(R.id.game_2_level_rb_2);
        rb3Game2Level = (RadioButton)radioGroupG2Level.findViewById(R.id.game_2_level_rb_3);

        llGameHeader = (LinearLayout) findViewById(R.id.ll_game_info_header);

        tvGameName = (TextView) llGameHeader.findViewById(R.id.tv_game_name);
        tvLevelName = (TextView) llGameHeader.findViewById(R.id.tv_level_name);

        // Hidden until updateGameHeader shows it for a selected game when the banner is off.
        llGameHeader.setVisibility(View.INVISIBLE);

        llGameSelectorContainer = (LinearLayout)findViewById(R.id.game_selector_container);
        llGameOGLContainer = (LinearLayout)findViewById(R.id.ll_game_ogl_container);
        llGame = (LinearLayout)findViewById(R.id.ll_game);

        btnAboutGame = (Button)findViewById(R.id.btn_about_game);

        // The about button closes the info page. On a game's first run it also clears that game's
        // first-run flag and shows the toolbars, then hides them after TOOLBARS_SHOW_TIME.
        btnAboutGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.v(TAG, "btnAboutGame click");

                if (isFirstRun()) {
                    // if in first run mode, update the preferences with the current game selection
                    String selGame = String.valueOf(gameSelected);
                    // For game 1 this writes false under key_first_run_game_1, so isFirstRun
                    // returns false for that game from now on.
                    editor.putBoolean(KEY_FIRST_RUN_GAME + selGame, false);
                    editor.commit();

                    hideInfo();
                    showToolbars(true);
                    // The hide is scheduled only when both toolbars are visible, and the runnable
                    // checks again, because the user may hide them during the 1500 ms.
                    if (isTbBtmVisible() && isTbTopVisible()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isTbBtmVisible() && isTbTopVisible() ) {
                                    updateToolbars(true,true,true);
                                }
                            }
                        }, TOOLBARS_SHOW_TIME);
                    }

                } else if (gameSelected == 1) {
                    hideInfo();
                } else if (gameSelected == 2) {
                    hideInfo();
                }
            }
        });

        tvAboutGameGameTitle = (TextView)llAboutContainer.findViewById(R.id.tv_about_game_title);
        tvAboutGame = (TextView)llAboutContainer.findViewById(R.id.tv_about_game);
        svAboutGame = (ScrollView)llAboutContainer.findViewById(R.id.sv_game_about);

        // One typeface loaded from the assets is applied to every text control on the about,
        // purchase and settings pages.
        String aboutGameFont = "inglobalb.ttf";
        Typeface aboutGameTypeface= Typeface.createFromAsset(resources.getAssets(),aboutGameFont);

        tvAboutGameGameTitle.setTypeface(aboutGameTypeface);
        tvAboutGame.setTypeface(aboutGameTypeface);

        tvPurchaseTitle.setTypeface(aboutGameTypeface);
        cbPurchase1.setTypeface(aboutGameTypeface);
        cbPurchase2.setTypeface(aboutGameTypeface);

        tvSettingsTitle.setTypeface(aboutGameTypeface);
        tvGame1SettingsHeader.setTypeface(aboutGameTypeface);
        rb1Game1.setTypeface(aboutGameTypeface);
        rb2Game1.setTypeface(aboutGameTypeface);
        rb3Game1.setTypeface(aboutGameTypeface);
        rb4Game1.setTypeface(aboutGameTypeface);
        rb5Game1.setTypeface(aboutGameTypeface);

        tvGame2SettingsHeader.setTypeface(aboutGameTypeface);
        rb1Game2.setTypeface(aboutGameTypeface);
        rb2Game2.setTypeface(aboutGameTypeface);
        rb3Game2.setTypeface(aboutGameTypeface);
        rb4Game2.setTypeface(aboutGameTypeface);
        rb5Game2.setTypeface(aboutGameTypeface);

        if (switchAdv != null) {
            switchAdv.setTypeface(aboutGameTypeface);
        }

        tvGame1LevelSettingHeader.setTypeface(aboutGameTypeface);
        tvGame2LevelSettingHeader.setTypeface(aboutGameTypeface);

        rb1Game1Level.setTypeface(aboutGameTypeface);
        rb2Game1Level.setTypeface(aboutGameTypeface);
        rb3Game1Level.setTypeface(aboutGameTypeface);

        rb1Game2Level.setTypeface(aboutGameTypeface);
        rb2Game2Level.setTypeface(aboutGameTypeface);
        rb3Game2Level.setTypeface(aboutGameTypeface);

        gameSelected = 0;    // selection of games

        // Created on the UI thread, so all delayed runnables posted through it (toolbar hiding,
        // menu unlocking, purchase updates) run on the UI thread.
        handler = new Handler();

        // Switches from the selector to game 1. The order matters: gameSelected is set before
        // isFirstRun reads the per-game key, the controller exists before updateVolume and setMode
        // use it, and handleFirstRun runs last so the about page appears on top of the prepared
        // game.
        btnGame1Select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTitlebarText(R.string.game_1_title_lined);
                llGameSelectorContainer.setVisibility(View.INVISIBLE);
                llGame.setVisibility(View.VISIBLE);

                llGameOGLContainer.setVisibility(View.VISIBLE);

                flGamesContainer.setVisibility(View.VISIBLE);

                // gameControlBtn, tvRound and tvScore are assigned in onResumeActions, which has
                // always run by the time a click arrives.
                gameControlBtn.setText(resources.getString(R.string.game_go));

                tvAboutGameGameTitle.setText(R.string.game_1_mode_1_name_2);
                tvAboutGame.setText(R.string.game_1_about);
                svAboutGame.scrollTo(0,0);

                tvRound.setText("");
                tvScore.setText("");

                gameSelected = 1;

                // A new controller is created on every selection, and this activity is passed as
                // both presenter arguments.
                game1Controller = new Game1Controller(Game1And2Activity.this,
                                                   Game1And2Activity.this, handler);

                // A null view means apply the stored sound state to the new controller without
                // toggling it or changing the icon.
                updateVolume(null);

                setCantMenuAnimate(false);

                // Read once and used twice, so the first-run state does not change between showing
                // the toolbars and opening the about page.
                boolean firstRun = isFirstRun();
                if  (firstRun) {

                    showToolbars(false);

                } else {
                    // start timer to hide toolbars
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isTbTopVisible() && isTbBtmVisible()) {
                                updateToolbars(true,true,true);
                            }
                        }
                    }, TOOLBARS_SHOW_TIME);
                }

                // Applies the in-memory mode first; initAdAndModeSelContainer may then reset it
                // for an unowned extension and applies the mode stored in preferences again.
                if (game1Controller != null) {
                    game1Controller.setMode(game1Mode);
                }

                initAdAndModeSelContainer();

                if  (firstRun) {
                    handleFirstRun();
                }

                System.gc();
            }
        });

        // Same sequence as the game 1 button, with game 2 strings, Game2Controller and game2Mode;
        // changes to one handler usually need the same change in the other.
        btnGame2Select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTitlebarText(R.string.game_2_title_lined);
                llGameSelectorContainer.setVisibility(View.INVISIBLE);
                llGame.setVisibility(View.VISIBLE);

                llGameOGLContainer.setVisibility(View.VISIBLE);

                flGamesContainer.setVisibility(View.VISIBLE);

                gameControlBtn.setText(resources.getString(R.string.game_go));

                tvAboutGameGameTitle.setText(R.string.game_2_mode_0_name_2);
                tvAboutGame.setText(R.string.game_2_about);
                svAboutGame.scrollTo(0,0);

                tvRound.setText("");
                tvScore.setText("");

                gameSelected = 2;

                game2Controller = new Game2Controller(Game1And2Activity.this,
                                                   Game1And2Activity.this,
                        handler);

                updateVolume(null);
                setCantMenuAnimate(false);

                boolean firstRun = isFirstRun();
                if  (firstRun) {

                    showToolbars(false);

                } else {
                    // start timer to hide toolbars
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isTbBtmVisible() && isTbTopVisible()) {
                                updateToolbars(true,true,true);
                            }
                        }
                    }, TOOLBARS_SHOW_TIME);
                }

                if (game2Controller != null) {
                    game2Controller.setMode(game2Mode);
                }

                initAdAndModeSelContainer();

                if  (firstRun) {
                    handleFirstRun();
                }

                System.gc();
            }
        });

        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 means OpenGL ES 2.0 or newer.
        supportsES2 = (configurationInfo.reqGlEsVersion >= 0x20000);

        // The surface view gets the display density, status bar height and ES2 flag; its tag and
        // id let it be found again by findViewById or findViewWithTag.
        if (llGameOGLContainer != null) {

            // Get status bar height
            int statusBarHeight = getStatusBarHeight();

            float density = resources.getDisplayMetrics().density;

            glSurfaceView = new OGL2SurfaceView(context, density, statusBarHeight,supportsES2);

            llGameOGLContainer.addView(glSurfaceView);

            glSurfaceView.setTag("surfaceViewES2");

            glSurfaceView.setId(R.id.gl_es2_surfaceview);
        }

        // Runs on the first layout pass only to log the container's measured size, then
        // unregisters itself so it does not fire on every later layout.
        llGameOGLContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi") // We handle the API issue in the code
                    @Override
                    public void onGlobalLayout() {
                        AppLog.v(TAG, "onGlobalLayout");

                        int height = llGameOGLContainer.getMeasuredHeight();
                        int width = llGameOGLContainer.getMeasuredWidth();

                        AppLog.v(TAG, "heigh=" + height + ", width=" + width);
                        // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN), so
                        // older devices use the deprecated removeGlobalOnLayoutListener.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {

                            llGameOGLContainer.getViewTreeObserver().removeGlobalOnLayoutListener
                                    (this);
                        } else {

                            llGameOGLContainer.getViewTreeObserver().removeOnGlobalLayoutListener
                                    (this);
                        }

                        AppLog.v(TAG, "onGlobalLayout: done");
                    }
                }
        );

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density = resources.getDisplayMetrics().density;

        displayDensity = density;

        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;

        AppLog.v(TAG,"displayWidth, px=" + displayWidth + ", displayHeight,px=" + displayHeight);

        // Converts pixels to dp with densityDpi/160, e.g. 1920 px at 480 dpi gives 1920 / 3 = 640
        // dp; the value is only logged.
        float displayHeighDp = displayHeight / (dm.densityDpi / 160f);
        AppLog.v(TAG, "displayheight, dp=" + displayHeighDp);

        ivMask = (MaskingImageView)flGamesContainer.findViewById(R.id.iv_ogl_mask);
        // The mask receives the full display size in pixels, the density and this activity before
        // any game is selected.
        ivMask.init(displayWidth, displayHeight, displayDensity, Game1And2Activity.this);
    }

    /**
     * True unless both extensions are owned; owning only one still reports billing as required.
     */
    @Override
    public boolean isInAppBillingRequired() {
        if (!game1ExtensionAvail || !game2ExtensionAvail) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Colors are handed to the renderer through queueEvent. For game 2 mode 2 they are also saved
     * as an extra on the activity's intent, so onResume can restore them after a pause while the
     * game is running.
     */
    @Override
    public void setBtnsTurnColors(final int[] btnsColor) {

        AppLog.v(TAG, "setBtnsTurnColors");

        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    glSurfaceView.getRenderer().setBtnsColors(btnsColor);
                }
            });
        }

        if (gameSelected == 2 && game2Mode == 2) {
            getIntent().putExtra("game_2_mode_2_btn_colors", btnsColor);
        }
    }

    /**
     * pressed chooses between the renderer's pressed and reset button states; locked disables the
     * mask's buttons, so touches are ignored while the controller evaluates a turn.
     */
    @Override
    public void setBtnsPressedState(final boolean pressed, final boolean locked) {

        AppLog.v(TAG, "setBtnsPressed, pressed=" + pressed + ", locked="+locked);

        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (pressed) {
                        glSurfaceView.getRenderer().setBtnsStatePressed();
                    } else {
                        glSurfaceView.getRenderer().resetBtnsState();
                    }
                }
            });
        }

        if (ivMask != null) {
            ivMask.setBtnsEnabled(!locked);
        }
    }

    /**
     * Marks the touched button as pressed in the renderer and forwards the touch with its time to
     * the selected game's controller. Game 1 uses a different button numbering from the renderer,
     * so the index is remapped for its controller only.
     */
    @Override
    public void onGameButtonTouch(final int index, final long time) {

        final int indexBT;

        AppLog.v(TAG, "onGameButtonTouch, index=" + index + ", time="+time);

        // maps the touched button index to the game 1 controller's button index
        switch (index) {

            // Touch 0 becomes controller button 2, 1 becomes 3, 2 becomes 1, 3 becomes 0; any
            // other index gives -1 and is not forwarded to game 1.
            case 0:
                indexBT=2;
                break;
            case 1:
                indexBT=3;
                break;
            case 2:
                indexBT=1;
                break;
            case 3:
                indexBT=0;
                break;
            default:
                indexBT=-1;
        }

        // The renderer always receives the raw touch index; only game1Controller receives the
        // remapped indexBT.
        if (gameSelected == 1) {

            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().setBtnStatePressed(index);
                    }
                });
            }

            if (indexBT >= 0 && game1Controller != null) {
                game1Controller.onGameBtnPressed(indexBT, time);
            }

        } else if (gameSelected == 2) {

            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().setBtnStatePressed(index);
                    }
                });
            }

            // Game 2 uses the raw index for both the renderer and its controller, and re-enables
            // the mask after every press so more touches are accepted within a turn.
            if (index >= 0 && game2Controller != null) {
                game2Controller.onGameBtnPressed(index, time);
            }

            ivMask.setBtnsEnabled(true);
        }
    }

    /**
     * At the start of each turn the button graphics are reset and the mask accepts touches again;
     * both games handle this the same way.
     */
    @Override
    public void onNewTurnStart () {

        AppLog.v(TAG,"onNewTurnStart");

        if (gameSelected == 1) {
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().resetBtnsState();
                    }
                });
            }

            if (ivMask != null) {
                ivMask.setBtnsEnabled(true);
            }
        } else if (gameSelected == 2) {
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().resetBtnsState();
                    }
                });
            }

            if (ivMask != null) {
                ivMask.setBtnsEnabled(true);
            }
        }
    }

    /**
     * Between turns the mask is locked first so no touch lands while spots and buttons are being
     * reset in the renderer.
     */
    @Override
    public void onPrevTurnEnd () {

        AppLog.v(TAG,"onPrevTurnEnd");

        if (gameSelected == 1) {
            if (ivMask != null) {
                ivMask.setBtnsEnabled(false);
            }

            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().resetSpotsState();
                        glSurfaceView.getRenderer().resetBtnsState();
                    }
                });
            }
        } else if (gameSelected == 2) {
            if (ivMask != null) {
                ivMask.setBtnsEnabled(false);
            }

            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().resetSpotsState();
                        glSurfaceView.getRenderer().resetBtnsState();
                    }
                });
            }
        }
    }

    /**
     * Only the button state is reset here; the spots keep their state.
     */
    @Override
    public void onLevelComplete () {

        AppLog.v(TAG,"onLevelComplete");

        if (gameSelected == 1) {
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().resetBtnsState();
                    }
                });
            }
        } else if (gameSelected == 2) {
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().resetBtnsState();
                    }
                });
            }
        }
    }

    /**
     * Shows the win message for 5500 ms with a second line and logs a game_win event with game,
     * mode, round and score.
     */
    @Override
    public void onGameWin() {
        AppLog.v(TAG, "onGameWin");

        int auxMsgId;
        
        // && binds tighter than ||, so this reads: no visible banner and the current game's
        // extension owned. In that case the second line uses the empty level-name string;
        // otherwise it names the current complexity level.
        if ((adView == null || adView.getVisibility() == View.INVISIBLE) && 
               (gameSelected == 1 && game1ExtensionAvail || gameSelected == 2 && game2ExtensionAvail)) {
            auxMsgId = R.string.game_level_name_empty;
        } else {
            auxMsgId = getComplexityTextId();
        }
        
        showMessage(R.string.game_you_win, auxMsgId, 5500, R.color.ics_color, 36);

        Bundle params = new Bundle();
        params.putInt("game_selected", gameSelected);
        params.putInt("game_mode", gameSelected == 1 ? game1Mode : game2Mode);
        params.putInt("game_round", roundVal);
        params.putInt("game_score", scoreVal);

        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("game_win", params);
        }
    }

    /**
     * Same message logic as onGameWin with the lose text. showMessage replaces the 3000 ms with
     * 2700 ms for this text, and the 300 ms flip in hideMessage brings the total back to 3000 ms.
     */
    @Override
    public void onGameLose() {
        AppLog.v(TAG, "onGameLose");

        int auxMsgId;

        if ((adView == null || adView.getVisibility() == View.INVISIBLE) &&
               (gameSelected == 1 && game1ExtensionAvail || gameSelected == 2 && game2ExtensionAvail)) {
            auxMsgId = R.string.game_level_name_empty;
        } else {
            auxMsgId = getComplexityTextId();
        }

        showMessage(R.string.game_you_lose, auxMsgId, 3000, R.color.ics_color, 36);

        Bundle params = new Bundle();
        params.putInt("game_selected", gameSelected);
        params.putInt("game_mode", gameSelected == 1 ? game1Mode : game2Mode);
        params.putInt("game_round", roundVal);
        params.putInt("game_score", scoreVal);

        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("game_lose", params);
        }
    }

    /**
     * Resets renderer buttons and spots, locks the mask, and re-enables menu animation 500 ms
     * later only if no new game was started in between; the control button then offers to run
     * again.
     */
    @Override
    public void onGameOver() {
        AppLog.v(TAG, "onGameOver");

        if (gameSelected == 1) {
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().resetBtnsState();
                        glSurfaceView.getRenderer().resetSpotsState();
                    }
                });
            }

            if (ivMask != null) {
                ivMask.setBtnsEnabled(false);
            }
            // The flag marks the pending delay; the runnable clears it before checking
            // gameStarted.
            resetCantMenuAnimateScheduled = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetCantMenuAnimateScheduled = false;
                    if (!gameStarted) {
                        setCantMenuAnimate(false);
                    }
                }
            },500);

        } else if (gameSelected == 2) {
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().resetBtnsState();
                        glSurfaceView.getRenderer().resetSpotsState();
                    }
                });
            }

            if (ivMask != null) {
                ivMask.setBtnsEnabled(false);
            }

            resetCantMenuAnimateScheduled = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetCantMenuAnimateScheduled = false;
                    if (!gameStarted) {
                        setCantMenuAnimate(false);
                    }
                }
            },500);
        }

        gameStarted = false;
        gameControlBtn.setText(resources.getString(R.string.game_run_again));
    }

    /**
     * Lights several spots at once from a state array; unlike the single-spot calls, it acts
     * whatever game is selected.
     */
    @Override
    public void flashLights(final int[] states) {
        AppLog.v(TAG, "flashMultiLights");

        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    glSurfaceView.getRenderer().
                            setSpotsStateMultiLighted(states);
                }
            });
        }
    }

    /**
     * Lights one spot, for game 1 only; calls made while game 2 is selected are ignored.
     */
    @Override
    public void flashLight(final int index) {
        AppLog.v(TAG, "flashLight, index=" + index);

        if (gameSelected == 1) {
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().setSpotsStateLighted(index);
                    }
                });
            }
        }
    }

    /**
     * Lights one spot in the given color, for game 1 only.
     */
    @Override
    public void flashColorLight(final int index, final int color) {
        AppLog.v(TAG, "flashColorLight, index=" + index + ", color=" + color);

        if (gameSelected == 1) {
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().setColorSpotsStateLighted(index, color);
                    }
                });
            }
        }
    }

    /**
     * Lights the spot for game 2 only; the renderer receives just lightIndex.
     */
    @Override
    public void flashLightColored(final int lightIndex, final int colorIndex) {
        AppLog.v(TAG, "flashLight, index=" + lightIndex);

        if (gameSelected == 2) {
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().setSpotsStateLighted(lightIndex);
                    }
                });
            }
        }
    }

    /**
     * Passes 0 as the second-line id, which makes showMessage hide the second line.
     */
    @Override
    public void showGameMsg(int stringId, int durationMs, int colorId, float textSizeDp) {
        AppLog.v(TAG, "showInfo: \"" + resources.getString(stringId) + "\"");
        showMessage(stringId,0, durationMs, colorId, textSizeDp);
    }

    @Override
    public void resetLights() {
        AppLog.v(TAG, "resetLights");

        if (gameSelected == 1) {
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().resetSpotsState();
                    }
                });
            }
        } else if (gameSelected == 2) {
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().resetSpotsState();
                    }
                });
            }
        }
    }

    /**
     * Round shows level and score shows right minus wrong, while scoreVal keeps right alone for
     * analytics; e.g. level 3, right 7, wrong 2 shows 3 and 5 and stores scoreVal 7.
     */
    @Override
    public void updateInfo(int level, int right, int wrong, int missed) {
        AppLog.v(TAG, "updateInfo: " + level + ", " + right + ", " + wrong + ", " + missed);

        int score = right - wrong;

        roundVal = level;
        scoreVal = right;

        tvRound.setText(String.valueOf(level));
        tvScore.setText(String.valueOf(score));
    }

    /**
     * Runs on every resume. It measures the screen, clears light states, looks up the control
     * button, info bar and message views, wires the controls and resumes the GL view; these views
     * are null before the first resume.
     */
    private void onResumeActions() {

        AppLog.v(TAG,"onResume actions");

        int screenWidth = 0;
        Display display = getWindowManager().getDefaultDisplay();
        // API 17+ reads the real size including system bars; API 14 to 16 reach the hidden
        // getRawWidth and getRawHeight by reflection, falling back to getWidth on failure; below
        // 14 screenWidth stays 0.
        if (Build.VERSION.SDK_INT >= 17){

            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);

            screenWidth = realMetrics.widthPixels;
            int screenHeight = realMetrics.heightPixels;
        }  else if (Build.VERSION.SDK_INT >= 14) {

            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");

                screenWidth = (Integer) mGetRawW.invoke(display);
                int screenHeight = (Integer) mGetRawH.invoke(display);

            } catch (Exception e) {

                screenWidth = display.getWidth();
                int screenHeight = display.getHeight();

                AppLog.v(TAG, "Display Info: couldn't use reflection to get the real display metrics.");
            }
        }

        AppLog.v(TAG, "screenWidth=" + screenWidth);

        // A screen eleven images wide, three of which form the margin: 1080 px gives 98 px images
        // and a 294 px margin. Both values are only logged.
        int imageWidth = screenWidth / 11;

        int lightsLayoutMargin = imageWidth * 3;

        AppLog.v(TAG, "lights layout margin=" + lightsLayoutMargin);

        initData();

        gameControlBtn = (Button)findViewById(R.id.btn_game_control);

        flGameSupport = (FrameLayout)findViewById(R.id.fl_game_support);
        llGameSupport = (LinearLayout) flGameSupport.findViewById(R.id.ll_game_support);

        llGameInfo = (LinearLayout) llGameSupport.findViewById(R.id.ll_game_info);
        tvLevel = (TextView) llGameInfo.findViewById(R.id.tv_level_value);
        tvRound = (TextView) llGameInfo.findViewById(R.id.tv_round_value);
        tvScore = (TextView) llGameInfo.findViewById(R.id.tv_score_value);

        TextView tvRoundLabel = (TextView) llGameInfo.findViewById(R.id.tv_round_label);
        TextView tvScoreLabel = (TextView) llGameInfo.findViewById(R.id.tv_score_label);

        String gameInfoFont = "inglobalb.ttf";

        Typeface gameInfoTypeface= Typeface.createFromAsset(resources.getAssets(),gameInfoFont);

        tvRound.setTypeface(gameInfoTypeface);
        tvScore.setTypeface(gameInfoTypeface);

        tvRoundLabel.setTypeface(gameInfoTypeface);
        tvScoreLabel.setTypeface(gameInfoTypeface);

        flGameMessages = (FrameLayout)flGameSupport.findViewById(R.id.fl_game_messages);
        tvGameMsgMain = (TextView)flGameMessages.findViewById(R.id.tv_message_main);
        tvGameMsgAux = (TextView)flGameMessages.findViewById(R.id.tv_message_aux);

        // The message frame starts hidden; showMessage swaps it with the game info bar and
        // hideMessage swaps them back.
        flGameMessages.setVisibility(View.INVISIBLE);

        tvGameMsgMain.setTypeface(gameInfoTypeface);
        tvGameMsgAux.setTypeface(gameInfoTypeface);

        // initControls needs gameControlBtn and the info texts found above, so it must stay after
        // these lookups.
        initControls();

        // GL surface views must be told about activity resume and pause, and this one is only when
        // ES2 is supported.
        if (supportsES2 && glSurfaceView != null) {
            glSurfaceView.onResume();
        }
    }

    @Override
    public void onResume() {
        AppLog.v(TAG, "onResume");

        super.onResume();

        onResumeActions();

        // Restores the button colors saved by setBtnsTurnColors; onPause keeps the extra only
        // while game 2 mode 2 is running.
        if (gameSelected == 2 && game2Mode == 2 && gameStarted) {
            int[] btnsColor = getIntent().getIntArrayExtra("game_2_mode_2_btn_colors");
            AppLog.v(TAG,"btnsColor[] is " + ((btnsColor == null) ? "null" : "not null"));
            if (btnsColor != null) {
                setBtnsTurnColors(btnsColor);
            }
        }

        // Unlocks the menu on return to an idle game 1; game 2 has no such step here.
        if (gameSelected == 1 && !gameStarted) {
            setCantMenuAnimate(false);
        }
        System.gc();
    }

    /**
     * Reads the per-game first-run flag, defaulting to true when the key is missing, so a game
     * counts as new until the about button clears its flag; with gameSelected 0 the key ends in 0.
     */
    private boolean isFirstRun() {
        AppLog.v(TAG, "isFirstRun()");

        // check the preferences. the game selected is used as part of the key
        String selGame = String.valueOf(gameSelected);
        boolean firstRun = prefs.getBoolean(KEY_FIRST_RUN_GAME + selGame, true);

        return firstRun;
    }

    /**
     * Opens the about page of the info container, with the purchase and settings pages hidden.
     */
    private void handleFirstRun () {
        AppLog.v(TAG,"handlerFirstRun");

        llPurchaseContent.setVisibility(View.GONE);
        llSettingsContent.setVisibility(View.GONE);
        llAboutContent.setVisibility(View.VISIBLE);
        showInfo();

    }

    /**
     * Pauses the banner and the GL view, then drops the saved colors extra unless game 2 mode 2 is
     * running, so a later resume does not restore stale colors; super.onPause runs last.
     */
    @Override
    public void onPause() {

        if (adView != null) {
            adView.pause();
        }

        if (supportsES2 && glSurfaceView != null) {
            glSurfaceView.onPause();
        }

        AppLog.v(TAG, "onPause, gameSelected=" + gameSelected+", game2Mode=" + game2Mode  + ", gameStarted=" + gameStarted);

        if (gameSelected != 2 || game2Mode !=2 || !gameStarted) {
            getIntent().removeExtra("game_2_mode_2_btn_colors");
        }

        System.gc();

        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key on its first press has an empty branch, so it falls through to the default
        // handling in super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Controllers are destroyed first while their references are valid, then every reference is
     * cleared. Delayed runnables posted earlier may still run afterwards, which is why several of
     * them check fields such as resources and tvGameMsgMain for null.
     */
    @Override
    public void onDestroy() {
        AppLog.v(TAG, "onDestroy 1");

        if (game1Controller != null) {
            game1Controller.onDestroy();
        }
        if (game2Controller != null) {
            game2Controller.onDestroy();
        }

        glSurfaceView = null;

        adRequest = null;
        if (adView != null) {
            destroyAdView();
        }

        firebaseAnalytics = null;

        game1Controller = null;
        game2Controller = null;
        handler = null;
        resources = null;
        prefs = null;
        editor = null;
        context = null;
        menuBtns = null;
        menuBtnClickListener = null;
        ivMask = null;
        winMsgGradColorsPositions = null;
        winMsgColors = null;
        winMsgMatrix = null;
        winMsgTextShader = null;
        winMsgAnimation = null;

        tvGameMsgMain = null;
        super.onDestroy();

        AppLog.v(TAG, "onDestroy 2");
    }

    /**
     * Detaches and destroys the banner and clears both the view and its container so nothing keeps
     * them alive; calling it again does nothing.
     */
    private void destroyAdView () {
        if (adView != null) {
            adRequest = null;

            adView.removeAllViews();
            adView.setAdListener(null);
            adView.destroy();

            if (llAdView != null) {
                llAdView.removeAllViews();
            }
            adView = null;
            llAdView = null;
        }
    }

    /**
     * Formats today as day/month/year and parses it back, which drops the time of day, then
     * compares it with the fixed lock date; true when today is later. A parse failure leaves the
     * result true.
     */
    private boolean isLocked() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currDateTime = sdf.format(new Date());
        String lockDateTime = "24/09/2017";

        boolean is = true;
        try {
            long currDateInMillis = sdf.parse(currDateTime).getTime();
            Date lockDate = sdf.parse(lockDateTime);
            long lockDateInMillis = lockDate.getTime();

            if (currDateInMillis > lockDateInMillis) {
                is = true;
            } else {
                is = false;
            }
        } catch (ParseException e) {
        }

        return is;
    }

    /**
     * Zeroes the local light states and asks the renderer to reset all spots.
     */
    private void initData() {

        flashingLightsStates = new int[25];
        for (int i = 0; i < 25; i++)
            flashingLightsStates[i] = 0;

        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    glSurfaceView.getRenderer().resetSpotsState();
                }
            });
        }
    }

    /**
     * Wires the control button as a start/stop toggle, sets up the menu and the mode and ad state,
     * then restores gameStarted from the button's text, because the button keeps its stop text
     * across a pause while gameStarted may have been changed by callbacks.
     */
    private void initControls() {

        tvRound.setText("");
        tvScore.setText("");

        gameControlBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AppLog.v(TAG, "onClick");

                // Start: the button switches to the stop text and the info bar to round 1, score
                // 0. Toolbars are collapsed first if both are shown, then the menu animation is
                // blocked for the whole game.
                if (!gameStarted) {

                    gameStarted = true;

                    ((Button)v).setText(resources.getString(R.string.game_stop));

                    tvRound.setText("1");
                    tvScore.setText("0");

                    if (gameSelected == 1) {
                        if (isTbBtmVisible() && isTbTopVisible()) {

                        updateToolbars(true, true, false, true);
                        setCantMenuAnimate(true);
                        } else {
                                    setCantMenuAnimate(true);
                        }

                        if (game1Controller != null) {
                            game1Controller.startGame();
                        }
                    } else {
                        if (isTbBtmVisible() && isTbTopVisible()) {

                        updateToolbars(true, true, false, true);
                        setCantMenuAnimate(true);
                        } else {
                                    setCantMenuAnimate(true);
                        }

                        if (game2Controller != null) {
                            game2Controller.startGame();
                        }
                    }

                } else {

                    // Stop: the controller stops, onGameOver resets the board and schedules a
                    // delayed unlock, but the menu is unlocked at once here as well, and a
                    // game_stop event records round and score.
                    gameStarted = false;

                    if (gameSelected == 2) {
                        if (game2Controller != null) {
                            game2Controller.stopGame();
                        }
                    } else {
                        if (game1Controller != null) {
                            AppLog.v(TAG, "stop game 1");
                            game1Controller.stopGame();
                        }
                    }

                    onGameOver();

                    setCantMenuAnimate(false);

                    Bundle params = new Bundle();
                    params.putInt("game_selected", gameSelected);
                    params.putInt("game_mode", gameSelected == 1 ? game1Mode : game2Mode);
                    params.putInt("game_round", roundVal);
                    params.putInt("game_score", scoreVal);

                    if (firebaseAnalytics != null) {
                        firebaseAnalytics.logEvent("game_stop", params);
                    }
                }

                System.gc();
            }
        });

        initMenuControl();

        initAdAndModeSelContainer();

        // The stop text on the button means a game was running when the screen was last active.
        String gameCtrlBtnText = gameControlBtn.getText().toString();
        if (gameCtrlBtnText.equals(resources.getString(R.string.game_stop))) {
            gameStarted = true;
            setCantMenuAnimate(true);
        }
    }

    /**
     * Shows the snackbar only on the first win of each game: the per-game flag is cleared before
     * showing, so later wins skip it. The action's listener is empty; the snackbar closes itself
     * when its action is tapped.
     */
    private void showSnackBar (String message, String action, String title) {
        // check the preferences. the game selected is used as part of the key
        String key = KEY_FIRST_TIME_WIN + String.valueOf(gameSelected);
        boolean firstTimeWin = prefs.getBoolean(key,true);

        if (firstTimeWin) {
            editor.putBoolean(key,false);
            editor.commit();

            Snackbar.make(findViewById(R.id.container),
                     message, Snackbar.LENGTH_LONG)
                    .setAction(action, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    /**
     * Maps the selected game's level 0, 1 or 2 to its level name; any other level falls back to
     * the level-1 name, and with no game selected it returns 0.
     */
    private int getComplexityTextId () {
        int id = 0;

        if (gameSelected == 1) {
            switch (game1Level) {
                case 0:
                    id = R.string.game_1_level_1_name;
                    break;
                case 1:
                    id = R.string.game_1_level_2_name;
                    break;
                case 2:
                    id = R.string.game_1_level_3_name;
                    break;
                default:
                    id = R.string.game_1_level_1_name;
                    break;
            }
        } else if (gameSelected == 2) {
            switch (game2Level) {
                case 0:
                    id = R.string.game_2_level_1_name;
                    break;
                case 1:
                    id = R.string.game_2_level_2_name;
                    break;
                case 2:
                    id = R.string.game_2_level_3_name;
                    break;
                default:
                    id = R.string.game_2_level_1_name;
                    break;
            }
        }

        return id;
    }

    /**
     * Same mapping as getComplexityTextId; this copy feeds the game header's level line.
     */
    private int getComplexityText2Id () {
        int id = 0;

        if (gameSelected == 1) {
            switch (game1Level) {
                case 0:
                    id = R.string.game_1_level_1_name;
                    break;
                case 1:
                    id = R.string.game_1_level_2_name;
                    break;
                case 2:
                    id = R.string.game_1_level_3_name;
                    break;
                default:
                    id = R.string.game_1_level_1_name;
                    break;
            }
        } else if (gameSelected == 2) {
            switch (game2Level) {
                case 0:
                    id = R.string.game_2_level_1_name;
                    break;
                case 1:
                    id = R.string.game_2_level_2_name;
                    break;
                case 2:
                    id = R.string.game_2_level_3_name;
                    break;
                default:
                    id = R.string.game_2_level_1_name;
                    break;
            }
        }

        return id;
    }

    /**
     * Maps the selected game's mode 0 to 4 to its mode name; unknown modes use the mode-0 name,
     * and with no game selected it returns 0.
     */
    private int getGameNameId () {
        int id = 0;

        AppLog.v(TAG, "getGameNameId, gameSelected=" + gameSelected);

        if (gameSelected == 1) {
            AppLog.v(TAG, "getGameNameId, game1Mode=" + game1Mode);
            switch (game1Mode) {
                case 0:
                    id = R.string.game_1_mode_0_name;
                    break;
                case 1:
                    id = R.string.game_1_mode_1_name;
                    break;
                case 2:
                    id = R.string.game_1_mode_2_name;
                    break;
                case 3:
                    id = R.string.game_1_mode_3_name;
                    break;
                case 4:
                    id = R.string.game_1_mode_4_name;
                    break;
                default:
                    id = R.string.game_1_mode_0_name;
                    break;
               }

            } else if (gameSelected == 2) {
            AppLog.v(TAG, "getGameNameId, game1Mode=" + game1Mode);
            switch (game2Mode) {
                case 0:
                    id = R.string.game_2_mode_0_name;
                    break;
                case 1:
                    id = R.string.game_2_mode_1_name;
                    break;
                case 2:
                    id = R.string.game_2_mode_2_name;
                    break;
                case 3:
                    id = R.string.game_2_mode_3_name;
                    break;
                case 4:
                    id = R.string.game_2_mode_4_name;
                    break;
                default:
                    id = R.string.game_2_mode_0_name;
                    break;
                  }
            }

        return id;
    }

    /**
     * Fills the header with the current game and level names and shows it in place of the banner,
     * which is hidden; it does nothing while the selector is shown.
     */
    private void updateGameHeader () {

        AppLog.v(TAG,"updateGameHeader, gameSelected=" + gameSelected);

        if (llGameHeader != null && gameSelected != 0) {
            tvGameName.setText(getGameNameId());
                
            tvLevelName.setText(getComplexityText2Id());

            llGameHeader.setVisibility(View.VISIBLE);
            if (adView != null) {
                adView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the header and shows or hides the banner according to showAdv.
     */
    private void hideGameHeader (boolean showAdv) {
        if (llGameHeader != null) {
            llGameHeader.setVisibility(View.INVISIBLE);
            if (adView != null) {
                adView.setVisibility(showAdv ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the header and leaves the banner's visibility unchanged.
     */
    private void hideGameHeader () {
        if (llGameHeader != null) {
            llGameHeader.setVisibility(View.INVISIBLE);
        }
    }

    private void showGameHeader() {
        if (llGameHeader != null) {
            llGameHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears round and score so the info bar is blank until the next game starts.
     */
    private void resetGameLevelInfo () {
        tvRound.setText("");
        tvScore.setText("");
    }

    /**
     * Reconciles stored settings with purchases and the UI. It shows either the banner or the
     * header, resets mode and level for an unowned extension, re-reads the modes, syncs the radio
     * groups and installs their listeners, and finally resets the renderer for the selected game.
     * It runs on game selection, on every resume via initControls and after a purchase.
     */
    private void initAdAndModeSelContainer () {

        AppLog.v(TAG,"initAdAndModeSelContainer");

        resetGameLevelInfo();

        // Ad state and both levels are re-read from preferences, so changes committed elsewhere
        // take effect here.
        advState = prefs.getInt(ADV_STATE_KEY, 1);

        AppLog.v(TAG,"advState = " + advState);

        game1Level = prefs.getInt(GAME_1_LEVEL_KEY, INITIAL_GAME_1_LEVEL);
        game2Level = prefs.getInt(GAME_2_LEVEL_KEY, INITIAL_GAME_2_LEVEL);

        // Without any extension the banner cannot be switched off, so a stored 0 is overwritten
        // with 1 and saved.
        if (!game1ExtensionAvail &&
                    !game2ExtensionAvail && advState == 0) {
            advState = 1;

            editor.putInt(ADV_STATE_KEY, advState);
            editor.commit();
        }

        if (advState == 0) {

            if (adView != null) {
                adView.pause();
                adView.setVisibility(View.INVISIBLE);
            }

            updateGameHeader();
        } else {

            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.resume();
            }

            hideGameHeader(true);
        }

        // Without the extension the selected game is pinned to its initial level and mode, both in
        // preferences and in the controller, and the control button shows the Go text again.
        if (gameSelected == 1) {
            if (!game1ExtensionAvail) {
                game1Level = INITIAL_GAME_1_LEVEL;
                game1Mode = INITIAL_GAME_1_MODE;

                editor.putInt(GAME_1_LEVEL_KEY, game1Level);
                editor.putInt(GAME_1_MODE_KEY, game1Mode);
                editor.commit();

                if (game1Controller != null) {
                    game1Controller.setComplexity(game1Level);
                    game1Controller.setMode(game1Mode);
                }

                gameControlBtn.setText(resources.getString(R.string.game_go));
            }

            if (game1Controller != null) {
                game1Controller.setComplexity(game1Level);
            }
        } else if (gameSelected == 2) {
            if (!game2ExtensionAvail) {
                game2Level = INITIAL_GAME_2_LEVEL;
                game2Mode = INITIAL_GAME_2_MODE;

                editor.putInt(GAME_2_LEVEL_KEY, game2Level);
                editor.putInt(GAME_2_MODE_KEY, game2Mode);
                editor.commit();

                if (game2Controller != null) {
                    game2Controller.setComplexity(game2Level);
                    game2Controller.setMode(game2Mode);
                }

                gameControlBtn.setText(resources.getString(R.string.game_go));
            }

            if (game2Controller != null) {
                game2Controller.setComplexity(game2Level);
            }
        }

        // The modes are re-read after the possible reset above, so the controllers always end up
        // with the stored values.
        game1Mode = prefs.getInt(GAME_1_MODE_KEY, INITIAL_GAME_1_MODE);
        game2Mode = prefs.getInt(GAME_2_MODE_KEY, INITIAL_GAME_2_MODE);

        if (game1Controller != null) {
            game1Controller.setMode(game1Mode);
        }

        if (game2Controller != null) {
            game2Controller.setMode(game2Mode);
        }

        if (game1ExtensionAvail) {
            llGame1Settings.setVisibility(View.VISIBLE);

            // The listener is removed before setChecked, because a programmatic check would
            // otherwise fire it and rewrite preferences, the renderer spec and the button text.
            radioGroupG1.setOnCheckedChangeListener(null);

            switch (game1Mode) {
                case 0:
                    if (rb1Game1 != null) {
                        rb1Game1.setChecked(true);
                    }
                    break;
                case 1:
                    if (rb2Game1 != null) {
                        rb2Game1.setChecked(true);
                    }
                    break;
                case 2:
                    if (rb3Game1 != null) {
                        rb3Game1.setChecked(true);
                    }
                    break;
                case 3:
                    if (rb4Game1 != null) {
                        rb4Game1.setChecked(true);
                    }
                    break;
                case 4:
                    if (rb5Game1 != null) {
                        rb5Game1.setChecked(true);
                    }
                    break;
                default:
                    if (rb1Game1 != null) {
                        rb1Game1.setChecked(true);
                    }
                    break;
             }

            // When the user picks a mode: maps the checked button to 0 to 4 (unknown ids give 0),
            // saves it, updates controller and renderer, resets the control button to Go, and
            // refreshes the header and info bar.
            radioGroupG1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    int id = group.getCheckedRadioButtonId();
                    int mode;

                    switch (id) {
                        case R.id.game_1_rb_1:
                            mode = 0;
                            break;
                        case R.id.game_1_rb_2:
                            mode = 1;
                            break;
                        case R.id.game_1_rb_3:
                            mode = 2;
                            break;
                        case R.id.game_1_rb_4:
                            mode = 3;
                            break;
                        case R.id.game_1_rb_5:
                            mode = 4;
                            break;
                        default:
                            mode = 0;
                    }

                    editor.putInt(GAME_1_MODE_KEY, mode);
                    editor.commit();

                    if (game1Controller != null) {
                        game1Controller.setMode(mode);
                    }

                    // The mode is copied into a final local so the queued runnable uses the value
                    // chosen now, even if game1Mode changes before it runs.
                    final int fMode = mode;

                    if (glSurfaceView != null) {
                        glSurfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {

                                glSurfaceView.getRenderer().setGameSpec(1, fMode);

                            }
                        });
                    }

                    gameControlBtn.setText(resources.getString(R.string.game_go));

                    game1Mode = mode;

                    updateGameHeader();
                    
                    resetGameLevelInfo();
                }
            });
        } else {
            llGame1Settings.setVisibility(View.GONE);
        }

        // Same handling for game 2, except that the renderer also resets its button colors before
        // taking the new mode.
        if (game2ExtensionAvail) {
            llGame2Settings.setVisibility(View.VISIBLE);

            radioGroupG2.setOnCheckedChangeListener(null);

            switch (game2Mode) {
                case 0:
                    if (rb1Game2 != null) {
                        rb1Game2.setChecked(true);
                    }
                    break;
                case 1:
                    if (rb2Game2 != null) {
                        rb2Game2.setChecked(true);
                    }
                    break;
                case 2:
                    if (rb3Game2 != null) {
                        rb3Game2.setChecked(true);
                    }
                    break;
                case 3:
                    if (rb4Game2 != null) {
                        rb4Game2.setChecked(true);
                    }
                    break;
                case 4:
                    if (rb5Game2 != null) {
                        rb5Game2.setChecked(true);
                    }
                    break;
                default:
                    if (rb1Game2 != null) {
                        rb1Game2.setChecked(true);
                    }
                    break;
            }

            radioGroupG2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    int id = group.getCheckedRadioButtonId();
                    int mode;

                    switch (id) {
                        case R.id.game_2_rb_1:
                            mode = 0;
                            break;
                        case R.id.game_2_rb_2:
                            mode = 1;
                            break;
                        case R.id.game_2_rb_3:
                            mode = 2;
                            break;
                        case R.id.game_2_rb_4:
                            mode = 3;
                            break;
                        case R.id.game_2_rb_5:
                            mode = 4;
                            break;
                        default:
                            mode = 0;
                    }

                    editor.putInt(GAME_2_MODE_KEY, mode);
                    editor.commit();

                    if (game2Controller != null) {
                        game2Controller.setMode(mode);
                    }

                    final int fMode = mode;

                    if (glSurfaceView != null) {
                        glSurfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {

                                glSurfaceView.getRenderer().resetBtnsColors();
                                glSurfaceView.getRenderer().setGameSpec(2, fMode);

                            }
                        });
                    }

                    gameControlBtn.setText(resources.getString(R.string.game_go));

                    game2Mode = mode;

                    updateGameHeader();
                    
                    resetGameLevelInfo();
                }
            });
        } else {
            llGame2Settings.setVisibility(View.GONE);
        }

        // Only the selected game's level group is shown; the other game's settings and level
        // groups are hidden, even if that game's extension is owned.
        if (gameSelected == 1) {
            llGame2Settings.setVisibility(View.GONE);
            llGame2Level.setVisibility(View.GONE);

            llGame1Level.setVisibility(View.VISIBLE);

            // The listener is detached while the stored level is checked, for the same reason as
            // with the mode groups.
            radioGroupG1Level.setOnCheckedChangeListener(null);

            switch (game1Level) {
                case 0:
                    if (rb1Game1Level != null) {
                        rb1Game1Level.setChecked(true);
                    }
                    break;
                case 1:
                    if (rb2Game1Level != null) {
                        rb2Game1Level.setChecked(true);
                    }
                    break;
                case 2:
                    if (rb3Game1Level != null) {
                        rb3Game1Level.setChecked(true);
                    }
                    break;
                default:
                    if (rb1Game1Level != null) {
                        rb1Game1Level.setChecked(true);
                    }
                    break;
            }

            // Saves the chosen level (unknown ids give 0), updates the controller and refreshes
            // the header and info bar.
            radioGroupG1Level.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    int id = group.getCheckedRadioButtonId();
                    int level;

                    switch (id) {
                        case R.id.game_1_level_rb_1:
                            level = 0;
                            break;
                        case R.id.game_1_level_rb_2:
                            level = 1;
                            break;
                        case R.id.game_1_level_rb_3:
                            level = 2;
                            break;
                        default:
                            level = 0;
                    }

                    editor.putInt(GAME_1_LEVEL_KEY, level);
                    editor.commit();

                    game1Level = level;

                    if (game1Controller != null) {
                        game1Controller.setComplexity(level);
                    }
                    
                    updateGameHeader();
                    
                    resetGameLevelInfo();
                }
            });
        } else if (gameSelected == 2) {
            llGame1Settings.setVisibility(View.GONE);
            llGame1Level.setVisibility(View.GONE);

            llGame2Level.setVisibility(View.VISIBLE);

            radioGroupG2Level.setOnCheckedChangeListener(null);

            switch (game2Level) {
                case 0:
                    if (rb1Game2Level != null) {
                        rb1Game2Level.setChecked(true);
                    }
                    break;
                case 1:
                    if (rb2Game2Level != null) {
                        rb2Game2Level.setChecked(true);
                    }
                    break;
                case 2:
                    if (rb3Game2Level != null) {
                        rb3Game2Level.setChecked(true);
                    }
                    break;
                default:
                    if (rb1Game2Level != null) {
                        rb1Game2Level.setChecked(true);
                    }
                    break;
            }

            // Same level handling for game 2.
            radioGroupG2Level.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    int id = group.getCheckedRadioButtonId();
                    int level;

                    switch (id) {
                        case R.id.game_2_level_rb_1:
                            level = 0;
                            break;
                        case R.id.game_2_level_rb_2:
                            level = 1;
                            break;
                        case R.id.game_2_level_rb_3:
                            level = 2;
                            break;
                        default:
                            level = 0;
                    }

                    editor.putInt(GAME_2_LEVEL_KEY, level);
                    editor.commit();

                    game2Level = level;

                    if (game2Controller != null) {
                        game2Controller.setComplexity(level);
                    }

                    updateGameHeader();
                    
                    resetGameLevelInfo();
                }
            });
        }

        // menuBtns exists only after initMenuControl found the toolbar. With no extension the ad
        // switch stays hidden and the banner is shown; otherwise the last menu button (index
        // MENU_BTNS_AMOUNT - 1 = 9, the settings page) is made visible.
        if (menuBtns != null && menuBtns.length > 8) {

            if (!game1ExtensionAvail && !game2ExtensionAvail) {
                switchAdv.setVisibility(View.GONE);
                hideGameHeader(true);
            } else {
                menuBtns[MENU_BTNS_AMOUNT - 1].setVisibility(View.VISIBLE);
            }
        }

        // Without the selected game's extension the header stays hidden even when advState is 0.
        if (gameSelected == 1) {
            if (!game1ExtensionAvail) {
                hideGameHeader();
            }
        } else if (gameSelected == 2) {
            if (!game2ExtensionAvail) {
                hideGameHeader();
            }
        }

        // The queued runnable reads game1Mode when it runs, so the renderer gets the mode in
        // effect at that moment; the mask is told which game is active.
        if (gameSelected == 1) {
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().resetBtnsState();
                        glSurfaceView.getRenderer().resetSpotsState();
                        glSurfaceView.getRenderer().setGameSpec(1, game1Mode);
                    }
                });
            }

            if (ivMask != null) {
                ivMask.setGameSelected(1);
            }
        } else if (gameSelected == 2) {
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        glSurfaceView.getRenderer().resetBtnsState();
                        glSurfaceView.getRenderer().resetSpotsState();
                        glSurfaceView.getRenderer().resetBtnsColors();
                        glSurfaceView.getRenderer().setGameSpec(2, game2Mode);
                    }
                });
            }

            if (ivMask != null) {
                ivMask.setGameSelected(2);
            }
        }
    }

    /**
     * Looks up the ten menu buttons in toolbar 1 through the ids in R.array.menu_buttons_ids. Each
     * found button shares one click listener and gets its index as a tag; if the toolbar is
     * missing, menuBtns stays null.
     */
    private void initMenuControl() {

        Toolbar tbr = getToolbar(1);

        if (tbr == null) {
            AppLog.v(TAG,"tbr=null");
        } else {
            menuBtnIds = resources.obtainTypedArray(R.array.menu_buttons_ids);

            menuBtns = new ImageButton[MENU_BTNS_AMOUNT];

            for (int i = 0; i < MENU_BTNS_AMOUNT; i++) {
                menuBtns[i] = (ImageButton) tbr.findViewById(menuBtnIds.getResourceId(i, 0));
                if (menuBtns[i] != null) {
                    menuBtns[i].setOnClickListener(menuBtnClickListener);

                    // Only button 1 also reacts to a long click, which shows the app version.
                    if (i == 1) {
                        menuBtns[i].setOnLongClickListener(menuBtnLongClickListener);
                    }

                    // The tag holds the index as a string; the click listener parses it back to
                    // choose the action.
                    menuBtns[i].setTag(R.string.menu_btn_tag_key, String.valueOf(i));
                    // Button 2 shows the action it offers: the volume-off icon while sound is on,
                    // the volume-up icon while it is off.
                    if (i == 2) {
                        boolean soundOn = prefs.getBoolean("sound_on", true);

                        if (soundOn) {
                            menuBtns[i].setImageResource(R.drawable.ic_volume_off_white_24dp);
                        } else {
                            menuBtns[i].setImageResource(R.drawable.ic_volume_up_white_24dp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the app version in a centered toast; it returns false, leaving the long click
     * unhandled, once onDestroy has cleared resources.
     */
    private ImageButton.OnLongClickListener menuBtnLongClickListener = new ImageButton.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            boolean returnValue = false;

            AppLog.v(TAG, "show info long click");

            if (resources != null) {

                Toast toast = Toast.makeText(Game1And2Activity.this, resources.getString(R.string.app_version) + appVersion, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                returnValue = true;
            }

            return returnValue;
        }
    };

    /**
     * Dispatches menu clicks by the index tag. Clicks are ignored while isMenuAnimationOn returns
     * true.
     */
    private ImageButton.OnClickListener menuBtnClickListener = new ImageButton.OnClickListener() {

        @Override
        public void onClick(View v) {

            AppLog.v(TAG,"menu btn click");

            boolean isAnimationOn = isMenuAnimationOn();
            if (isAnimationOn) {
                AppLog.v(TAG, "menu animation on");
            } else {
                AppLog.v(TAG, "menu animation off");

                String menuBtnTag = null;
                Object tagObj = v.getTag(R.string.menu_btn_tag_key);
                if (tagObj != null) {
                    menuBtnTag = tagObj.toString();
                }

                if (menuBtnTag != null) {
                    // Integer.valueOf parses the tag string set in initMenuControl, e.g. "8"
                    // selects the purchase page.
                    int index = Integer.valueOf(menuBtnTag);
                    AppLog.v(TAG, "index=" + index);

                    switch (index) {
                        
                        // Back to the game selector: menu animation is blocked and the game area
                        // hidden.
                        case 0:
                            setCantMenuAnimate(true);

                            flGamesContainer.setVisibility(View.INVISIBLE);
                            llGameSelectorContainer.setVisibility(View.VISIBLE);
                            break;

                        // Opens the purchase page. Each checkbox reflects ownership and is
                        // disabled once owned; purchaseScreenInitiated makes the next hideInfo
                        // read the checked boxes.
                        case 8:
                            purchaseScreenInitiated = true;
                            llAboutContent.setVisibility(View.GONE);
                            llSettingsContent.setVisibility(View.GONE);
                            llPurchaseContent.setVisibility(View.VISIBLE);

                            // The listener is detached before setChecked so setting the owned
                            // state does not trigger it.
                            cbPurchase1.setOnCheckedChangeListener(null);

                            AppLog.v(TAG,"game1ExtensionAvail=" + game1ExtensionAvail);
                            cbPurchase1.setChecked(game1ExtensionAvail);
                            cbPurchase1.setEnabled(!game1ExtensionAvail);

                            if (!game1ExtensionAvail) {
                                cbPurchase1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        AppLog.v(TAG, "cbPurchase1: onCheckedChange, isChecked=" + isChecked);
                                    }
                                });
                            }

                            cbPurchase2.setChecked(game2ExtensionAvail);
                            cbPurchase2.setEnabled(!game2ExtensionAvail);

                            if (!game2ExtensionAvail) {
                                cbPurchase2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        AppLog.v(TAG, "cbPurchase2: onCheckedChange, isChecked=" + isChecked);
                                    }
                                });
                            }

                            showInfo();
                            updateToolbars(isTbTopVisible(),isTbBtmVisible(), true,true);
                            break;
                        
                        // Opens the settings page with the radio groups that
                        // initAdAndModeSelContainer prepared.
                        case 9:
                            llAboutContent.setVisibility(View.GONE);
                            llPurchaseContent.setVisibility(View.GONE);
                            llSettingsContent.setVisibility(View.VISIBLE);
                            showInfo();
                            updateToolbars(isTbTopVisible(),isTbBtmVisible(), true,true);
                            break;

                        // Opens the about page and logs a menu_about event with an empty bundle.
                        case 1: {
                            llPurchaseContent.setVisibility(View.GONE);
                            llSettingsContent.setVisibility(View.GONE);
                            llAboutContent.setVisibility(View.VISIBLE);
                            showInfo();
                            updateToolbars(isTbTopVisible(), isTbBtmVisible(), true,true);
                            Bundle params = new Bundle();

                            if (firebaseAnalytics != null) {
                                firebaseAnalytics.logEvent("menu_about", params);
                            }
                            break;
                        }

                        // Toggles sound for the current game and swaps this button's icon.
                        case 2:
                            updateVolume(v);
                            updateToolbars(isTbTopVisible(),isTbBtmVisible(), true);
                            break;

                        case 4:
                            doShare();
                            break;

                        // Indices without an action here (3, 5, 6 and 7) show a fixed toast.
                        default:
                            Toast.makeText(Game1And2Activity.this, "Sorry, this is not supported.\nComing soon!", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
    };

    /**
     * Called after a purchase: sets the extension flags for what was bought, then on the UI thread
     * saves them, turns the banner off when any extension is owned, and rebuilds the mode and ad
     * state.
     */
    @Override
    public void updateUiOnPurchaseDone() {

        AppLog.v(TAG, "Updating the UI");

        if (isGame1Ext1Purchased()) {
            game1ExtensionAvail = true;
        }
        if (isGame2Ext1Purchased()) {
            AppLog.v(TAG, "Game 2 Ext 1 Purchased");
            game2ExtensionAvail = true;
        }

        // Posted to the handler so the preference writes and view updates happen on the UI thread.
        handler.post (new Runnable() {
            @Override
            public void run() {

                editor.putBoolean(GAME_1_EXT_AVAIL_KEY, game1ExtensionAvail);
                editor.putBoolean(GAME_2_EXT_AVAIL_KEY, game2ExtensionAvail);

                if (game1ExtensionAvail || game2ExtensionAvail) {
                    editor.putInt(ADV_STATE_KEY, 0);
                }

                editor.commit();

                initAdAndModeSelContainer();
            }
        });
    }

    /**
     * Needs internet; the code (1 = first extension, 2 = second, 3 = both) is put on this
     * activity's own intent before onPurchaseButtonClicked is called, otherwise an alert explains
     * why purchasing is not possible.
     */
    private void runBillingActivity (int purchaseCode) {
        if (Common.isInetAvailable(getApplication())) {
            getIntent().putExtra("purchase_code",purchaseCode);

            onPurchaseButtonClicked(null);

        } else {
            alert(R.string.cant_purchase_inet_not_avail, null);
        }
    }

    /**
     * Shows a main and an optional second line in place of the info bar and hides them after a
     * delay; the win text also gets a moving color gradient. All of this happens only while game 1
     * or 2 is selected.
     */
    private void showMessage (final int mainStrId, final int auxStrId, int durationMs, int colorId, float textSizeDp) {

        if (gameSelected == 1 || gameSelected == 2) {

            tvGameMsgMain.setTextColor(ResourcesCompat.getColor(resources, colorId, null));
            tvGameMsgMain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
            tvGameMsgMain.setText(mainStrId);

            // The win animator is taken from the application object and runs 5400 ms, just under
            // the 5500 ms that onGameWin requests, so it finishes before the message is hidden.
            if (mainStrId == R.string.game_you_win) {

                winMsgAnimation = LightSpotsApp.get(this).getWinMsgAnimation();

                winMsgAnimation.setDuration(5400);

                // Each animation frame shifts the gradient horizontally by a multiple of the text
                // width and redraws the text.
                winMsgAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator updatedAnimation) {

                        float animatedValue = (float) updatedAnimation.getAnimatedValue();

                        boolean doAnimation = true;

                        winMsgMatrix = new Matrix();
                        // With a 300 px wide text, value 0.5 shifts by 450 px, 1.5 by 750, 2.5 by
                        // 750 and 3.5 by 750. Above 3.75 the matrix returns to 0 and the listener
                        // removes itself.
                        if (animatedValue <= 1) {
                            // translate by the width of the TextView

                            winMsgMatrix.setTranslate((1 + animatedValue) * tvGameMsgMain.getMeasuredWidth(), 0);
                        } else if (animatedValue <= 2) {
                            winMsgMatrix.setTranslate((1 + animatedValue) * tvGameMsgMain.getMeasuredWidth(), 0);
                        } else if (animatedValue <= 3) {
                            winMsgMatrix.setTranslate(animatedValue * tvGameMsgMain.getMeasuredWidth(), 0);
                        } else if (animatedValue <= 3.75) {
                            winMsgMatrix.setTranslate((animatedValue - 1) * tvGameMsgMain.getMeasuredWidth(), 0);
                        } else {
                            doAnimation = false;
                        }
                        if (!doAnimation) {
                            // first reset the matrix
                            winMsgMatrix.setTranslate(0, 0);
                            // and remove the callbacks
                            if (winMsgAnimation != null) {
                                winMsgAnimation.removeAllUpdateListeners();
                            }

                        }
                        winMsgTextShader.setLocalMatrix(winMsgMatrix);

                        tvGameMsgMain.invalidate();
                    }
                });
                winMsgAnimation.setInterpolator(new LinearInterpolator());

                // Sixteen gradient colors: nine copies of one base color, then green, yellow and a
                // pink, then the base color, green, yellow and pink again.
                winMsgColors = new int[16];

                winMsgColors[0] = Color.parseColor("#33B5E5");

                winMsgColors[1] = winMsgColors[0];
                winMsgColors[2] = winMsgColors[0];
                winMsgColors[3] = winMsgColors[0];
                winMsgColors[4] = winMsgColors[0];
                winMsgColors[5] = winMsgColors[0];
                winMsgColors[6] = winMsgColors[0];
                winMsgColors[7] = winMsgColors[0];

                winMsgColors[8] = winMsgColors[0];

                winMsgColors[9] = Color.GREEN;
                winMsgColors[10] = Color.YELLOW;
                winMsgColors[11] = Color.parseColor("#FF4081");
                winMsgColors[12] = winMsgColors[8];
                winMsgColors[13] = winMsgColors[9];
                winMsgColors[14] = winMsgColors[10];
                winMsgColors[15] = winMsgColors[11];

                // Sixteen stops spaced about 0.0625 apart from about 0.03 to 0.97; the counts must
                // match winMsgColors or LinearGradient throws.
                winMsgGradColorsPositions = new float[16];
                winMsgGradColorsPositions[0] = 0.031f;
                winMsgGradColorsPositions[1] = 0.0935f;
                winMsgGradColorsPositions[2] = 0.156f;
                winMsgGradColorsPositions[3] = 0.2185f;
                winMsgGradColorsPositions[4] = 0.281f;
                winMsgGradColorsPositions[5] = 0.3435f;
                winMsgGradColorsPositions[6] = 0.406f;
                winMsgGradColorsPositions[7] = 0.4685f;
                winMsgGradColorsPositions[8] = 0.532f;
                winMsgGradColorsPositions[9] = 0.5935f;
                winMsgGradColorsPositions[10] = 0.656f;
                winMsgGradColorsPositions[11] = 0.7185f;
                winMsgGradColorsPositions[12] = 0.781f;
                winMsgGradColorsPositions[13] = 0.8435f;
                winMsgGradColorsPositions[14] = 0.906f;
                winMsgGradColorsPositions[15] = 0.9685f;

                // The gradient spans twice the text width and MIRROR repeats it reflected beyond,
                // so shifting the matrix slides colors across the text without gaps.
                winMsgTextShader = new LinearGradient(0, 0, tvGameMsgMain.getMeasuredWidth() * 2, 0,
                        winMsgColors, winMsgGradColorsPositions, Shader.TileMode.MIRROR);

                winMsgMatrix = new Matrix();
                winMsgMatrix.setTranslate(0, 0);
                winMsgTextShader.setLocalMatrix(winMsgMatrix);

                tvGameMsgMain.getPaint().setShader(winMsgTextShader);

                winMsgAnimation.start();
            }

            AppLog.v(TAG, "showMessage, aux text: " + (auxStrId != 0 ? resources.getString(auxStrId) : ""));

            // An aux id of 0 hides the second line; otherwise it takes the main line's color.
            if (auxStrId != 0) {
                tvGameMsgAux.setTextColor(ResourcesCompat.getColor(resources, colorId, null));
                tvGameMsgAux.setVisibility(View.VISIBLE);
                tvGameMsgAux.setText(auxStrId);
            } else {
                tvGameMsgAux.setVisibility(View.INVISIBLE);
            }

            // The message frame replaces the info bar until hideMessage swaps them back.
            llGameSupport.setVisibility(View.INVISIBLE);
            flGameMessages.setVisibility(View.VISIBLE);


        // Lose messages are hidden after 2700 ms whatever durationMs says; a lose message is then
        // flipped away, a win message may trigger the snackbar, and the shader is removed so later
        // messages are drawn plainly.
        tvGameMsgMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideMessage(mainStrId == R.string.game_you_lose,mainStrId == R.string.game_you_win);

                if (tvGameMsgMain != null && tvGameMsgMain.getPaint() != null) {
                    tvGameMsgMain.getPaint().setShader(null);
                }

                if (winMsgAnimation != null) {
                    winMsgAnimation.removeAllUpdateListeners();
                }

                if (winMsgTextShader != null) {
                    winMsgTextShader.setLocalMatrix(null);
                }
            }
        }, mainStrId == R.string.game_you_lose ? 2700 : durationMs);
    }
    }

    /**
     * doFlip rotates the main text away before restoring the info bar; otherwise the swap is
     * immediate, and for a win the first-win snackbar may follow.
     */
    private void hideMessage (boolean doFlip, final boolean win) {

        if (gameSelected == 1 || gameSelected == 2) {

            AppLog.v(TAG, "hideMessage, doFlip = " + doFlip);

            if (doFlip) {

                if (tvGameMsgMain != null && flGameMessages != null &&
                                             llGameSupport != null) {
                    ObjectAnimator anim1 = ObjectAnimator.ofFloat(tvGameMsgMain, "rotationX", 0, -30);
                    anim1.setDuration(100);
                    anim1.setInterpolator(new DecelerateInterpolator());

                    // Rotates the main text 90 degrees about its x axis over 300 ms, so it turns
                    // edge-on before the frame is hidden.
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(tvGameMsgMain, "rotationX", 0, 90);
                    anim2.setDuration(300);
                    anim2.setInterpolator(new AccelerateDecelerateInterpolator());

                    final AnimatorSet set = new AnimatorSet();
                    set.playSequentially(anim2);

                    // When the flip ends, the message frame is hidden, the info bar is shown again
                    // and the rotation is reset, so the next message starts upright.
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            if (flGameMessages != null) {
                                flGameMessages.setVisibility(View.INVISIBLE);
                            }

                            if (llGameSupport != null) {
                                llGameSupport.setVisibility(View.VISIBLE);
                            }

                            if (tvGameMsgMain != null) {
                                tvGameMsgMain.setRotationX(0f);
                            }

                            if (set != null) {
                                set.addListener(null);
                            }
                        }
                    });

                    if (tvGameMsgMain != null && set != null) {
                        set.start();
                    }

                }
            } else {

                // Immediate swap back to the info bar.
                if (flGameMessages != null &&
                        llGameSupport != null) {

                    flGameMessages.setVisibility(View.INVISIBLE);
                    llGameSupport.setVisibility(View.VISIBLE);
                    // resources is null once onDestroy has run during the message.
                    if (win && resources != null) {
                        showSnackBar(resources.getString(R.string.snackbar_msg),
                                     resources.getString(R.string.snackbar_action),
                                     resources.getString(R.string.snackbar_title));
                    }
                }
            }
        }
    }

    /**
     * Shows the about container with whichever page was made visible before.
     */
    private void showInfo() {

        if (llAboutContainer != null) {
            llAboutContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the about container and unlocks the menu. If the purchase page was opened, checked and
     * enabled boxes add up to a purchase code (1, 2 or 3 for both) and billing starts when it is
     * above 0.
     */
    private void hideInfo() {

        if (llAboutContainer != null) {
            llAboutContainer.setVisibility(View.INVISIBLE);

            setCantMenuAnimate(false);
        }

        if (purchaseScreenInitiated) {

            purchaseScreenInitiated = false;
            int purchaseCode = 0;
            if (cbPurchase1 != null && cbPurchase1.isEnabled() && cbPurchase1.isChecked()) {
                purchaseCode = 1;
            }
            if (cbPurchase2 != null && cbPurchase2.isEnabled() && cbPurchase2.isChecked()) {
                purchaseCode += 2;
            }

            if (purchaseCode > 0) {
                runBillingActivity(purchaseCode);
            }
        }
    }

    /**
     * A null view means apply the stored state to the current controller, 1 for on and 0 for off.
     * A view means a menu click: the controller gets the opposite state, the icon switches and the
     * flipped value is saved.
     */
    private void updateVolume(View v) {

        boolean soundOn = prefs.getBoolean("sound_on", true);

        if (gameSelected == 1) {
            if (game1Controller != null && game1Controller.getSoundController() != null) {
                if (v == null) {
                    game1Controller.getSoundController().updateVolume(soundOn ? 1 : 0);
                } else {
                    game1Controller.getSoundController().updateVolume(soundOn ? 0 : 1);
                }
            }
        } else if (gameSelected == 2) {
            if (game2Controller != null && game2Controller.getSoundController() != null) {
                if (v == null) {
                    game2Controller.getSoundController().updateVolume(soundOn ? 1 : 0);
                } else {
                    game2Controller.getSoundController().updateVolume(soundOn ? 0 : 1);
                }
            }
        }

        // The icon shows the next available action: after sound is turned off the volume-up icon
        // appears.
        if (v != null) {
            if (soundOn) {
                ((ImageButton) v).setImageResource(R.drawable.ic_volume_up_white_24dp);
            } else {
                ((ImageButton) v).setImageResource(R.drawable.ic_volume_off_white_24dp);
            }

            editor.putBoolean("sound_on", !soundOn).commit();
        }

        // Logged on every call, including the null-view call made at game selection, with
        // sound_switched_to computed from the state before the toggle.
        Bundle params = new Bundle();
        params.putString("sound_of_game", gameSelected == 1 ? "1" : "2");
        params.putString("sound_switched_to", soundOn ? "off" : "on");

        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("menu_sound", params);
        }
    }

    /**
     * Opens the system chooser to send a fixed share text as plain text.
     */
    private void doShare () {
        AppLog.v(TAG,"doShare");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.shear_text));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, resources.getText(R.string.shear_to)));
    }

    /**
     * Reads the platform's status_bar_height dimension; if the platform has none, it falls back to
     * 25 dp, e.g. 75 px at density 3.
     */
    private int getStatusBarHeight() {

        AppLog.v(TAG,"getStatusBarHeight");

        int result;
        // Get status bar height
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);

            AppLog.v(TAG, "heigh(1)=" + result);
        } else { // Use Fallback size:
            result = (int) (25 * resources.getDisplayMetrics().density);

            AppLog.v(TAG, "heigh(2)=" + result);
        }

        return result;
    }
}
