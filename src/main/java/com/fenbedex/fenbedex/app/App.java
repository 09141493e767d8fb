package com.fenbedex.fenbedex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.background.lifecycle.AppVisibility;

import io.intercom.android.sdk.Intercom;

/**
 * The application: holds itself, the resumed activity and the app's preferences, and sets up the
 * SDKs its screens call (Intercom's client, Facebook's login manager).
 */
public class App extends Application {

    public static final String PREFERENCES = "fenbedex";

    private static App instance;
    private static Activity currentActivity;

    public static App getInstance() {
        return instance;
    }

    /** The last resumed activity, for dialogs and activity starts. */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public Context getContext() {
        return this;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppVisibility.register(this);
        // Empty keys give Intercom's inert client (no Intercom workspace for this build).
        Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.intercom_app_id));
        FacebookSdk.sdkInitialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { currentActivity = activity; }
            public void onActivityDestroyed(Activity activity) { if (currentActivity == activity) currentActivity = null; }
            public void onActivityCreated(Activity activity, Bundle state) { currentActivity = activity; }
            public void onActivityStarted(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
    }
}
