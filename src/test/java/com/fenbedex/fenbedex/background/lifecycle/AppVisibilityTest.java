package com.fenbedex.fenbedex.background.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppVisibilityTest {
    @Test
    public void backgroundOnceTheLastStartedScreenStops() {
        // The tracker is a process singleton; each test has a new Application, which registers as App does.
        ReflectionHelpers.setStaticField(ForegroundTracker.class, "instance", null);
        AppVisibility.register(RuntimeEnvironment.getApplication());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        assertFalse(AppVisibility.isInBackground());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        assertFalse(AppVisibility.isInBackground());
        second.stop();
        assertTrue(AppVisibility.isInBackground());
        second.start();
        assertFalse(AppVisibility.isInBackground());
    }
}
