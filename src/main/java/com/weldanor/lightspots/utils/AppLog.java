package com.weldanor.lightspots.utils;

import android.util.Log;

/**
 * The app's one log: every class writes its verbose lines through it.
 */
public class AppLog {

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
