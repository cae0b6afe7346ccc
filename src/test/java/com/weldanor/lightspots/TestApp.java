package com.weldanor.lightspots;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weldanor.lightspots.opengl.OGL2SurfaceView;
import com.weldanor.lightspots.opengl.OGLGamesRenderer;
import com.weldanor.lightspots.ui.MaskingImageView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Drives the app as a user would: the launched activity, its views, touches on the mask, and
 * waits on the worker threads and the main looper.
 */
final class TestApp {

    private TestApp() {
    }

    static ActivityController<Game1And2Activity> start() {
        ActivityController<Game1And2Activity> controller =
                Robolectric.buildActivity(Game1And2Activity.class).setup();
        idle();
        return controller;
    }

    /** Runs what is due on the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by ms, running what falls due. */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper's clock run on, 100 ms at a time, until the condition holds. */
    static void advanceUntil(String what, long timeoutMs, Callable<Boolean> condition) {
        try {
            for (long waited = 0; !condition.call(); waited += 100) {
                if (waited > timeoutMs) {
                    fail("timed out waiting for " + what);
                }
                advance(100);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while the worker threads go on. */
    static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.nanoTime() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Game1And2Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    static String text(Game1And2Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Draws the mask once, as a device does before any touch, so its buttons are known. */
    static MaskingImageView drawMask(Game1And2Activity activity) {
        MaskingImageView mask = view(activity, R.id.iv_ogl_mask);
        int width = mask.getWidth() > 0 ? mask.getWidth() : 420;
        int height = mask.getHeight() > 0 ? mask.getHeight() : width;
        mask.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        return mask;
    }

    /** Touches the centre of mask button 0 (bottom right), 1 (bottom left), 2 or 3 (top). */
    static void pressMaskButton(MaskingImageView mask, int index) {
        float width = mask.getWidth() > 0 ? mask.getWidth() : 420;
        float height = mask.getHeight() > 0 ? mask.getHeight() : width;
        float x = (index == 0 || index == 2) ? width * 5 / 6 : width / 6;
        float y = (index < 2) ? height - width / 6 : height - width * 5 / 6;
        touch(mask, x, y);
    }

    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        idle();
    }

    /** Picks game 1 or 2 on the selector, closes a first-run about page, waits for the toolbars. */
    static void selectGame(Game1And2Activity activity, int game) {
        view(activity, game == 1 ? R.id.btn_game_1 : R.id.btn_game_2).performClick();
        if (view(activity, R.id.ll_game_about).isShown()) {
            view(activity, R.id.btn_about_game).performClick();
        }
        advance(2500);
    }

    static int menuButton(Game1And2Activity activity, int index) {
        return activity.getResources().obtainTypedArray(R.array.menu_buttons_ids).getResourceId(index, 0);
    }

    static void clickMenu(Game1And2Activity activity, int index) {
        view(activity, menuButton(activity, index)).performClick();
        idle();
    }

    /** Reports the five sounds of the game's controller loaded, as a device does once it has them. */
    static ShadowSoundPool loadSounds(Game1And2Activity activity, String gameController) {
        SoundPool pool = field(field(field(activity, gameController), "soundController"), "soundPool");
        ShadowSoundPool sounds = shadowOf(pool);
        for (int id : new int[] {R.raw.move4, R.raw.pressed6, R.raw.failure1, R.raw.level1, R.raw.finished4}) {
            sounds.notifyResourceLoaded(id, true);
        }
        return sounds;
    }

    /** Ticks the game's box on the purchase page and closes the page, which starts the purchase. */
    static void buy(Game1And2Activity activity, int game) {
        clickMenu(activity, 8);
        view(activity, game == 1 ? R.id.cb_purchase_1 : R.id.cb_purchase_2).performClick();
        view(activity, R.id.btn_about_game).performClick();
        idle();
        advance(700);
    }

    /** Opens the settings page, clicks the radio button and closes the page. */
    static void choose(Game1And2Activity activity, int radioButtonId) {
        clickMenu(activity, 9);
        view(activity, radioButtonId).performClick();
        view(activity, R.id.btn_about_game).performClick();
        advance(700);
    }

    static OGLGamesRenderer renderer(Game1And2Activity activity) {
        return ((OGL2SurfaceView) view(activity, R.id.gl_es2_surfaceview)).getRenderer();
    }

    /** The spot the renderer shows lit, or -1. */
    static int litSpot(Game1And2Activity activity) {
        int[] spots = field(renderer(activity), "spotsState");
        for (int i = 0; i < spots.length; i++) {
            if (spots[i] == 1) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** What the screen shows: its toolbars, buttons and texts, one line each. */
    static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof Toolbar) {
            out.append("toolbar ").append(name).append('\n');
        } else if (view instanceof ImageButton) {
            out.append("  menu button ").append(name).append(": ")
                    .append(view.getContentDescription()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(view.getClass().getSimpleName()).append(' ').append(name)
                    .append(": ").append(((TextView) view).getText().toString().replace('\n', ' '))
                    .append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
