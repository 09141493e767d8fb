/*
 * Drives two plain activities through their lifecycles and checks AppVisibility's background flag
 * after each step.
 */
package com.fenbedex.fenbedex.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenbedex.fenbedex.background.lifecycle.AppVisibility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appVisibilityFollowsTheStartedScreens() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Stopping one of two shown screens must leave the app in the foreground.
        first.pause().stop();
        assertFalse(AppVisibility.isInBackground());
        // Once both screens are stopped, none is visible, so the app is expected in the
        // background.
        screen.pause().stop();
        assertTrue(AppVisibility.isInBackground());
        // Bringing one screen back must restore the foreground.
        screen.start().resume();
        assertFalse(AppVisibility.isInBackground());
    }
}
