/*
 * Entry activity that only runs the framework onCreate and logs; it sets no layout and opens no
 * other screen.
 */
package com.weldanor.lightspots;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.weldanor.lightspots.utils.AppLog;

public class SplashActivity extends AppCompatActivity {
    private final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.v(TAG, "SplashActivity");
    }
}
