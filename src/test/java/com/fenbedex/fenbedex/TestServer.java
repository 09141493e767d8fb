package com.fenbedex.fenbedex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Runs the backend replacement (stubs/server) as a separate process, one per test JVM (the REST
 * clients keep the address they were built with), and points the app at it from start to stop.
 */
public final class TestServer {
    private static Process process;
    private static String address, previous;
    /** What the server printed (e.g. the login codes it mails). */
    public static final List<String> output = Collections.synchronizedList(new ArrayList<>());

    public static void start() throws Exception {
        previous = System.getProperty("fenbedex.server");
        if (process == null) launch();
        System.setProperty("fenbedex.server", address);
    }

    public static void stop() {
        if (previous == null) System.clearProperty("fenbedex.server");
        else System.setProperty("fenbedex.server", previous);
    }

    private static void launch() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String cp = "stubs/server/target/classes:" + new String(Files.readAllBytes(Paths.get("stubs/server/target/classpath.txt"))).trim();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, "com.fenbedex.server.Main", String.valueOf(port))
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = out.readLine(); !line.startsWith("server listening"); line = out.readLine()) { }
        Thread drain = new Thread(() -> out.lines().forEach(output::add));
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        address = "http://127.0.0.1:" + port;
    }

    /** Runs the main looper (where the app delivers replies) until done holds, at most 30 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
