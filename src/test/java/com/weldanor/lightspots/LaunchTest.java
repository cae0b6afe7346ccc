/*
 * Starts the app as a launcher would. It asks the package manager for the package's launch intent,
 * resolves that intent to an activity, and builds that activity class by name with the same
 * intent. TestApp.describe turns the screen into text, which is printed and then searched for both
 * game buttons, both toolbars, menu button 8 and the ad; menu button 9 must be absent.
 */
package com.weldanor.lightspots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J1, and the app's start: opens the launcher activity of the manifest as a device's launcher
 * does, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensTheGameSelector() throws Exception {
        // The application object must be a LightSpotsApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LightSpotsApp);

        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = packageManager.getLaunchIntentForPackage("com.weldanor.lightspots");
        ResolveInfo launcher = packageManager.resolveActivity(launch, 0);
        // The class comes from the resolved activity's name, so the test follows whatever activity
        // the manifest declares as launcher.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        TestApp.idle();

        String screen = TestApp.describe(activity.getWindow().getDecorView());
        System.out.println("Light Spots, " + launcher.activityInfo.name + " shows:\n" + screen);

        // The class is checked to be Game1And2Activity only after it has been launched this way.
        assertTrue(activity instanceof Game1And2Activity);
        assertTrue(screen.contains("btn_game_1: Spot Catcher"));
        assertTrue(screen.contains("btn_game_2: Light Memory"));
        assertTrue(screen.contains("toolbar toolbar_top"));
        assertTrue(screen.contains("toolbar toolbar_bottom"));
        assertTrue(screen.contains("menu button menu_btn_8"));
        assertFalse(screen.contains("menu_btn_9"));
        // The ad container holds exactly one child, the banner, and it is visible.
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.ll_ad_view);
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
        assertTrue(screen.contains(": Ad"));
    }
}
