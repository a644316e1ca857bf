// Stand-in for Google Analytics' EasyTracker: the analytics service is not rebuilt here. It takes
// the calls the app makes and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

    private static final EasyTracker sInstance = new EasyTracker();

    public static EasyTracker getInstance() {
        return sInstance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
