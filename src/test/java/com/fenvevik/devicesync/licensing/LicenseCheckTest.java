package com.fenvevik.devicesync.licensing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvevik.devicesync.license.LicenseChecker;
import com.fenvevik.devicesync.model.VerioSyncTest;
import com.fenvevik.devicesync.util.AnalyticsPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseCheckTest {

    @Test
    public void refusedLicenceIsNotStoredAndLeavesTheAppUnlicensed() throws Exception {
        // The licence server's stand-in: refuses every check, as the backend replacement does.
        List<String> bundleIds = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mobile/mck/v1/license/bundleId", exchange -> {
            bundleIds.add(exchange.getRequestHeaders().getFirst("bundleId"));
            byte[] body = "{\"responseBody\":null,\"error\":\"LICENSE_REFUSED\"}".getBytes();
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String previous = System.getProperty("fenbedex.server");
        System.setProperty("fenbedex.server", "http://127.0.0.1:" + server.getAddress().getPort());
        VerioSyncTest.freshSdk();   // the SDK reads the address when its clients are first made
        Application app = RuntimeEnvironment.getApplication();
        try {
            // A refusal stores nothing, so the next check asks again once the first one is over.
            for (int i = 0; i < 600 && bundleIds.size() < 2; i++) {
                LicenseManager.getInstance(app).checkLicense();
                Thread.sleep(50);
            }
        } finally {
            server.stop(0);
            if (previous == null) System.clearProperty("fenbedex.server");
            else System.setProperty("fenbedex.server", previous);
        }
        assertTrue(bundleIds.size() >= 2);
        assertFalse(bundleIds.get(0).isEmpty());
        assertNull(AnalyticsPrefs.loadString(app, "KEY_LICENSE_STATUS"));
        assertFalse(new File(app.getFilesDir(), "json/license-detail.json").exists());
        assertFalse(LicenseChecker.isLicensed(app));
    }
}
