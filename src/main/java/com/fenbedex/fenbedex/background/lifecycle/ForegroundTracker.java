/*
 * Counts activities between their start and stop callbacks to detect when the whole app enters or
 * leaves the foreground, and forwards only those two transitions to one optional listener.
 * getInstance creates the shared instance and registers it with the Application on the first call
 * only, so the argument of later calls is ignored. Every other lifecycle callback is a no-op.
 */
package com.fenbedex.fenbedex.background.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static ForegroundTracker instance;
    private int activeCount = 0;
    private ForegroundListener listener;

    public static ForegroundTracker getInstance(Application application) {
        if (null == instance) {
            instance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }


    public void setListener(ForegroundListener newListener) {
        this.listener = newListener;
    }


    @Override
    public void onActivityStarted(Activity activity) {
        // Fires only on the 0 to 1 step; two activities starting in a row give one onForeground.
        if (activeCount == 0) {
            if (null != listener)
                listener.onForeground();
        }
        activeCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decrement before the test so that only the last stop (1 to 0) reports background. When
        // switching screens the next activity normally starts before the previous one stops, so
        // the count goes 1, 2, 1 and neither callback fires.
        activeCount--;
        if (activeCount == 0) {
            if (null != listener)
                listener.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    public interface ForegroundListener {

        void onForeground();

        void onBackground();
    }
}
