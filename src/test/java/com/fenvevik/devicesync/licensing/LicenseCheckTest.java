/*
 * Runs the SDK's licence check again and again against a server that refuses it. It then checks
 * that the refusals left no stored status, no saved licence file and an unlicensed app. The SDK
 * singletons are reset first so the checks run with this test's application context. Refusals are
 * counted from the server's output log, and the loop keeps calling until two have been seen.
 */
package com.fenvevik.devicesync.licensing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenbedex.fenbedex.TestServer;
import com.fenvevik.devicesync.license.LicenseChecker;
import com.fenvevik.devicesync.model.VerioSyncTest;
import com.fenvevik.devicesync.util.AnalyticsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseCheckTest {

    @Test
    public void refusedLicenceIsNotStoredAndLeavesTheAppUnlicensed() throws Exception {
        TestServer.start();   // the backend replacement refuses every licence check
        VerioSyncTest.freshSdk();
        Application app = RuntimeEnvironment.getApplication();
        long before = refusals();
        // A refusal stores nothing, so the next check asks again once the first one is over.
        for (int i = 0; i < 600 && refusals() < before + 2; i++) {
            LicenseManager.getInstance(app).checkLicense();
            // 600 rounds of 50 ms cap the wait at about 30 seconds before the assertion below
            // fails.
            Thread.sleep(50);
        }
        // A second refusal shows the later check went back to the server instead of reusing a
        // stored result.
        assertTrue(refusals() >= before + 2);
        assertNull(AnalyticsPrefs.loadString(app, "KEY_LICENSE_STATUS"));
        assertFalse(new File(app.getFilesDir(), "json/license-detail.json").exists());
        assertFalse(LicenseChecker.isLicensed(app));
    }

    private static long refusals() {
        // Holds the list's lock while streaming it, since the server appends to it from another
        // thread.
        synchronized (TestServer.output) {
            return TestServer.output.stream().filter(l -> l.contains("licence refused: GET /mobile/mck/v1/license/bundleId")).count();
        }
    }
}
