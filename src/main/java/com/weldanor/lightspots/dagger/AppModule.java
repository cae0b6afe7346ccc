/*
 * Dagger module that, when built, reads the app's private preferences file and installed version
 * name once. Its providers then hand out those same objects, along with the application context.
 */
package com.weldanor.lightspots.dagger;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.weldanor.lightspots.utils.AppLog;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
public class AppModule{

    private String TAG = "AppModule";

    /**
     * Constants.PREFS_NAME holds the same file name.
     */
    public static final String PREFS_NAME = "light_spots_app_prefs";

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Application application;
    private String appVersion;

    public AppModule(Application application){
        this.application = application;
        this.prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One editor is created here and providePrefsEditor returns it every time. Edits from
        // every holder collect in this object until one of them applies or commits.
        this.editor = prefs.edit();
        AppLog.v(TAG, "editor is " + ((editor == null)? "null" : "not null"));

        //init application version

        String packageName = application.getPackageName();
        try {
            // Flag 0 asks for basic package info. appVersion becomes versionName, an empty string
            // if the info is null, or "?" if the package name is not found.
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(packageName, 0);
            if(packageInfo != null) {
                appVersion = packageInfo.versionName;
            }
            else{
                appVersion = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "?";
        }
        AppLog.v(TAG, "appVersion=" + appVersion);
    }

    @Provides @Singleton
    public Context provideContext(){
        return application.getApplicationContext();
    }

    @Provides @Singleton
    public SharedPreferences provideSharedPrefs(){
        return prefs;
    }

    @Provides @Singleton
    public SharedPreferences.Editor providePrefsEditor(){
        return this.editor;
    }

    /**
     * Not scoped, but each call returns the string fixed in the constructor, so every injection
     * sees the same version.
     */
    @Provides @Named("app version")
    String provideAppVersion(){
        return this.appVersion;
    }
}
