package com.belritix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belritix.app.activity.MainActivity;
import com.belritix.app.start.StartActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Shared by the tests: the Firestore data, the app's start as a user runs it, and the clock. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Restarts the Firestore stand-in with these documents (the data file's form: path to fields). */
    public static void seed(String json) throws Exception {
        File file = File.createTempFile("firestore", ".json");
        // The file is removed when the JVM exits. The property points at it until then.
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firestore.data", file.getAbsolutePath());
        // The property is set first, so the reset instance reads this file.
        FirebaseFirestore.resetForTests();
    }

    /** Lets the main thread's clock run for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the clock and the worker threads run until the condition holds (5 s at most), then asserts it. */
    public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of a 5 ms sleep is about 5 s of real time. Each round also moves the
        // main looper on by 10 ms, so posted work runs.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            idle(10);
        }
        // The condition is checked once more after the loop, so a timeout fails here.
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }

    /** StartActivity, the splash's time, then the MainActivity it starts (the splash of MainActivity still up). */
    public static ActivityController<MainActivity> startMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // 10 s of looper time lets the splash's posted work run before its started intent is read.
        idle(10_000);
        // The intent StartActivity started, so MainActivity gets the same action and extras.
        Intent next = shadowOf(start).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(10_000);
        return main;
    }

    /** startMain, then the tap on the splash's start button, closing the ad dialog it may open. */
    public static MainActivity openMain() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.start).performClick();
        idle(100);
        // This is the latest dialog of the run, not only one the tap opened. It is closed
        // whichever it is.
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null) {
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        }
        idle(100);
        return main;
    }

    /** A slow network: a loopback server that answers each path with what fast serves under it, after the delay. */
    public static HttpServer slowServer(String fast, long millis) throws IOException {
        // Port 0 lets the system pick a free port; getAddress() reports it.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                // The delay runs on the server's thread before anything is sent.
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = new URL(fast + exchange.getRequestURI().getPath().substring(1)).openStream().readAllBytes();
            // The body is read in full first, so its exact length goes in the headers.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        return slow;
    }
}
