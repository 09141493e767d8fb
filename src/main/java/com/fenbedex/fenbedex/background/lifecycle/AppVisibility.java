/*
 * Keeps a process-wide flag that says whether all of the app's activities are stopped, fed by a
 * listener installed on the shared ForegroundTracker. The flag reads false until register has been
 * called and a background transition has happened.
 */
package com.fenbedex.fenbedex.background.lifecycle;

import android.app.Application;

public class AppVisibility {

    private static boolean background;

    public static void register(Application app) {
        ForegroundTracker foregroundTracker = ForegroundTracker.getInstance(app);
        // setListener overwrites the tracker's single listener slot, so calling register again
        // replaces any listener set earlier.
        foregroundTracker.setListener(new ForegroundTracker.ForegroundListener() {
                                          @Override
                                          public void onForeground() {
                                              background = false;
                                          }
                                          @Override
                                          public void onBackground() {
                                              background = true;
                                          }

                                      }

        );
    }


    // True once the last started activity has been stopped
    public static boolean isInBackground() {
        return background;
    }
}
