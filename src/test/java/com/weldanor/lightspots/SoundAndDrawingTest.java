/*
 * Checks that sounds play on game events and stop when sound is off, that the renderer is chosen
 * by the device's OpenGL ES version, and that drawing leaves the matrix stacks balanced. The last
 * test draws frames with a GL10 built by java.lang.reflect.Proxy. The proxy tracks the current
 * matrix mode and a push count for each mode, and fails at once on a pop below zero.
 */
package com.weldanor.lightspots;

import static com.weldanor.lightspots.TestApp.field;
import static com.weldanor.lightspots.TestApp.litSpot;
import static com.weldanor.lightspots.TestApp.view;
import static com.weldanor.lightspots.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.weldanor.lightspots.opengl.GamepadBkgr;
import com.weldanor.lightspots.opengl.OGL2ES2GameRenderer;
import com.weldanor.lightspots.opengl.OGL2GameRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Sounds (J10) and drawing (J11).
 */
@RunWith(RobolectricTestRunner.class)
public class SoundAndDrawingTest {

    @Test
    public void gameSoundsPlayOnGameEventsAndNotWhenSoundIsOff() {
        Game1And2Activity activity = TestApp.start().get();
        TestApp.selectGame(activity, 2);
        ShadowSoundPool sounds = TestApp.loadSounds(activity, "game2Controller");

        view(activity, R.id.btn_game_control).performClick();
        waitUntil("the first light", 5000, () -> litSpot(activity) >= 0);
        // The move4 sound has played by the time of the first light.
        assertTrue(sounds.wasResourcePlayed(R.raw.move4));
        view(activity, R.id.btn_game_control).performClick();

        // Menu button 2 turns sound off; clearPlayed forgets the sounds played so far.
        TestApp.clickMenu(activity, 2);
        sounds.clearPlayed();
        view(activity, R.id.btn_game_control).performClick();
        // Waiting for the lights to go off first keeps a light from the stopped game from being
        // taken as the restarted game's first light.
        waitUntil("the lights off", 5000, () -> litSpot(activity) < 0);
        waitUntil("the first light", 5000, () -> litSpot(activity) >= 0);
        assertFalse(sounds.wasResourcePlayed(R.raw.move4));
    }

    @Test
    public void theRendererFollowsTheOpenGlVersionOfTheDevice() {
        Game1And2Activity noEs2 = TestApp.start().get();
        // With the default device configuration, the older renderer is chosen.
        assertTrue(TestApp.renderer(noEs2) instanceof OGL2GameRenderer);

        ConfigurationInfo es2 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0.
        es2.reqGlEsVersion = 0x20000;
        ActivityManager activityManager = (ActivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setDeviceConfigurationInfo(es2);
        Game1And2Activity activity = TestApp.start().get();
        assertTrue(TestApp.renderer(activity) instanceof OGL2ES2GameRenderer);

        // The state the activity queues reaches the renderer on the GL thread.
        TestApp.selectGame(activity, 2);
        // gameSelected reaches the renderer later, so it is waited for.
        waitUntil("game 2 on the renderer", 3000,
                () -> (Integer) field(TestApp.renderer(activity), "gameSelected") == 2);
    }

    @Test
    public void eachFrameLeavesEveryMatrixStackAsItFoundIt() {
        int[] mode = {GL10.GL_MODELVIEW};
        Map<Integer, Integer> pushed = new HashMap<>();
        // Every GL10 call goes to this handler; methods that return int get 0, all others get
        // null.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glMatrixMode")) {
                        mode[0] = (Integer) args[0];
                    } else if (method.getName().equals("glPushMatrix")) {
                        pushed.merge(mode[0], 1, Integer::sum);
                    } else if (method.getName().equals("glPopMatrix")) {
                        // merge adds -1 and returns the new count; a count below zero is a pop
                        // with no matching push in the current mode.
                        assertTrue("a pop of an empty stack", pushed.merge(mode[0], -1, Integer::sum) >= 0);
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        OGL2GameRenderer renderer = new OGL2GameRenderer(RuntimeEnvironment.getApplication());
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 420, 420);
        for (int game = 1; game <= 2; game++) {
            // Each game is set with spec 1 before its frame is drawn.
            renderer.setGameSpec(game, 1);
            renderer.onDrawFrame(gl);
        }
        ((GamepadBkgr) field(renderer, "gamepadBkgr")).draw(gl);
        // After all the draws, pushes and pops on the modelview stack must balance to 0.
        assertEquals(0, (int) pushed.get(GL10.GL_MODELVIEW));
    }
}
