package com.fenbedex.fenbedex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Runs the backend replacement (stubs/server) as a separate process and points the app at it. */
public final class TestServer {
    private static Process process;

    public static void start() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String cp = "stubs/server/target/classes:" + new String(Files.readAllBytes(Paths.get("stubs/server/target/classpath.txt"))).trim();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, "com.fenbedex.server.Main", String.valueOf(port))
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = out.readLine(); !line.startsWith("server listening"); line = out.readLine()) { }
        Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
        drain.setDaemon(true);
        drain.start();
        System.setProperty("fenbedex.server", "http://127.0.0.1:" + port);
    }

    public static void stop() {
        System.clearProperty("fenbedex.server");
        process.destroy();
    }

    /** Runs the main looper (where the app delivers replies) until done holds, at most 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
