package com.google.android.apps.analytics.easytracking;

import android.util.Log;

/**
 * Stand-in for the Google Analytics EasyTracker. Events are written to the Android log and not
 * sent anywhere.
 */
public class EasyTracker {

    private static final String TAG = "EasyTracker";

    private static final EasyTracker tracker = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getTracker() {
        return tracker;
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label + " = " + value);
    }
}
