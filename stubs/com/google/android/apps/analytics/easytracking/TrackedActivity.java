package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

/**
 * Stand-in for the Google Analytics EasyTracker activity base class. It adds nothing to Activity.
 */
public class TrackedActivity extends Activity {
}
