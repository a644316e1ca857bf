/*
 * Base for the Robolectric tests. Before each test the host is prepared. startCamera builds
 * CameraActivity from the launcher intent through its full setup and records its controller. After
 * each test, every recorded activity is paused, stopped and destroyed in that order. waitFor lets
 * work finish on other threads by idling the main looper between 50 ms sleeps.
 */
package com.zalvezo.me2twincamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvezo.me2twincamera.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app on its host: CameraActivity started as the launcher starts it, and paused after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    @Before
    public void prepareHost() {
        Host.prepare();
    }

    @After
    public void pauseActivities() {
        // the camera and its settings are static: onPause releases the camera for the next test
        for (ActivityController<?> controller : mStarted)
            controller.pause().stop().destroy();
    }

    protected CameraActivity startCamera() {
        ActivityController<CameraActivity> controller =
                Robolectric.buildActivity(CameraActivity.class, Host.launchIntent()).setup();
        mStarted.add(controller);
        return controller.get();
    }

    protected static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The loop ends at the first true answer or once the deadline passes. Idling the main
        // looper runs callbacks posted from other threads, which the condition may be waiting on.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Asked once more so that a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }
}
