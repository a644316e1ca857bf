// The start: runs the host's part in Robolectric, starts CameraActivity as the launcher starts
// it and prints the screen that opened. Run by the README's start command; not a test.
package com.zalvezo.me2twincamera.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvezo.me2twincamera.CameraActivity;
import com.zalvezo.me2twincamera.PicStitcher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * main runs start through JUnitCore, prints each failure's trace and exits 0 only if it passed;
 * start calls Host.prepare before building the activity, and print walks views depth-first,
 * listing those with their own id.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Host.prepare();
        Activity activity = Robolectric.buildActivity(CameraActivity.class, Host.launchIntent())
                .setup().get();
        System.out.println("Started " + activity.getComponentName().flattenToShortString());
        // A native method answers only once stitch_mod is loaded.
        new PicStitcher(activity).blendImages("", "", "");
        System.out.println("stitch_mod: loaded");
        print(activity, activity.findViewById(android.R.id.content));
    }

    private static void print(Activity activity, View view) {
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            System.out.printf("%-24s %-14s %4dx%-4d shown=%-5b enabled=%-5b%s%n",
                    activity.getResources().getResourceEntryName(view.getId()),
                    view.getClass().getSimpleName(), view.getWidth(), view.getHeight(),
                    view.isShown(), view.isEnabled(),
                    view instanceof TextView ? " text=" + ((TextView) view).getText() : "");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(activity, ((ViewGroup) view).getChildAt(i));
        }
    }
}
