package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the BugSense crash reporting library. Nothing is sent anywhere: setup only notes the
 * call and log writes the exception to the Android log.
 */
public class BugSenseHandler {

    private static final String TAG = "BugSenseHandler";

    private BugSenseHandler() {
    }

    public static void setup(Context context, String apiKey) {
        Log.d(TAG, "setup");
    }

    public static void log(String tag, Exception exception) {
        Log.e(TAG, String.valueOf(tag), exception);
    }
}
